package unnamed;

/**
 * A callback that a page registers with CallbackRegistry; the page's caller defines what it does.
 */
public interface PageCallback {
}
