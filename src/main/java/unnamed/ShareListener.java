package unnamed;

/**
 * The share panel's listener, handed in as "shareCallback".
 */
public interface ShareListener {

    void onShow();

    void onDismiss();

    void onEntrySelected(int type);
}
