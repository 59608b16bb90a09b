package unnamed;

import com.valdevia.android.share.api.callback.ShareStatusCallback;

/**
 * Where a share ends. The targets' results reach the status callback held here; every end of a
 * share reaches the finish callback.
 */
public class ShareErrorReporter {
    private static final ShareErrorReporter INSTANCE = new ShareErrorReporter();

    public ShareFinishCallback finishCallback;
    public ShareStatusCallback statusCallback;

    public static ShareErrorReporter getInstance() {
        return INSTANCE;
    }

    public void setFinishCallback(ShareFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setStatusCallback(ShareStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * The share ended without a target's result: nothing to share, the panel closed without a
     * choice, or a new share began.
     */
    public void report() {
        ShareFinishCallback callback = finishCallback;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A target's result in WeChat's and DingTalk's codes: 0 success, -2 cancel, any other a
     * failure, passed on as 0, -2 or -1.
     */
    public void report(int type, int code, String msg) {
        int err = code == 0 || code == -2 ? code : -1;
        ShareStatusCallback callback = statusCallback;
        if (callback != null) {
            callback.onFinish(type, err, msg);
        }
        report();
    }
}
