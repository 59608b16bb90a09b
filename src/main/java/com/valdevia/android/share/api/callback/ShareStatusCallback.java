package com.valdevia.android.share.api.callback;

import com.valdevia.android.share.api.entity.ShareParam;

/**
 * The caller's side of a share: it supplies the parameter of each share type and learns the
 * results.
 */
public abstract class ShareStatusCallback {

    /**
     * A share's result for its type: err 0 for success, -1 for failure, -2 for cancel.
     */
    public abstract void onFinish(int type, int err, String msg);

    /**
     * The parameter for the share type, or null when the caller has none.
     */
    public abstract ShareParam getShareDataByType(int type);

    /**
     * An entry of the panel was chosen.
     */
    public void onEntrySelected(int type) {
    }
}
