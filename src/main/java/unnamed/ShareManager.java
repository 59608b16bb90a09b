/*
 * Builds the panel's argument map from a ShareRequest and opens a SharePanel with it. The panel
 * reads "shareData" for its title and entry types, "shareCallback" for panel events, and
 * "shareStatusCallback" for results and for each target's parameters. The open panel is kept in
 * currentPanel until onDismiss clears it.
 */
package unnamed;

import android.util.ArrayMap;

import com.valdevia.android.share.api.callback.ShareStatusCallback;
import com.valdevia.android.share.api.entity.ShareData;
import com.valdevia.android.share.api.entity.ShareParam;

/**
 * Opens the share panel for a request; each outcome reaches the request's listeners.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    /**
     * The open panel, whose entries the user chooses from, until it is dismissed.
     */
    public SharePanel currentPanel;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * Success and cancel reach resultListener, failures reach errorListener.
     */
    public void share(final ShareRequest request, final ShareResultListener resultListener,
                      final ShareErrorListener errorListener) {
        ShareData shareData = new ShareData();
        shareData.panelTitle = request.title;
        shareData.shareType = new ShareData.ShareType(request.types);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("shareData", shareData);
        map.put("shareCallback", new ShareListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                currentPanel = null;
            }

            @Override
            public void onEntrySelected(int type) {
            }
        });
        map.put("shareStatusCallback", new ShareStatusCallback() {
            @Override
            public void onFinish(int type, int err, String msg) {
                // Only err -1 goes to errorListener; any other err, such as 0 for success or -2
                // for cancel, goes to resultListener.
                if (err == -1) {
                    errorListener.onError(type, msg);
                } else {
                    resultListener.onResult(type, err);
                }
            }

            @Override
            public ShareParam getShareDataByType(int type) {
                // Asked for each chosen target; types that ShareRequest has no parameter for, such
                // as 7 and 6, get null.
                return request.getParam(type);
            }
        });
        // Replaces any earlier panel reference, and show runs only after the map holds every
        // callback.
        currentPanel = new SharePanel(map);
        currentPanel.show();
    }
}
