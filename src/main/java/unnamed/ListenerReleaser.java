package unnamed;

import android.content.Context;

/**
 * Drops the host's UI, flow and OCR listeners from the verification state when a flow ends early,
 * so they no longer hold the host's pages. The result callback stays: it still gets the result.
 */
public class ListenerReleaser {
    public static void release(Context appContext) {
        FaceVerifyConfig config = FaceVerifyConfig.getInstance();
        config.setUiListener(null);
        config.setFlowChecker(null);
        config.setOcrCallback(null);
    }
}
