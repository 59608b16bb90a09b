package unnamed;

/**
 * Records a share's success (0) or cancel (-2) in the app's log collection.
 */
public class ShareResultListener {

    public void onResult(int type, int err) {
        Logger.getInstance().log("share", err, "type " + type);
    }
}
