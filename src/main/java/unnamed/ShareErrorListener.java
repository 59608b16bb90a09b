package unnamed;

/**
 * Records a failed share (-1) in the app's log collection.
 */
public class ShareErrorListener {

    public void onError(int type, String msg) {
        Logger.getInstance().log("share", -1, "type " + type + " " + msg);
    }
}
