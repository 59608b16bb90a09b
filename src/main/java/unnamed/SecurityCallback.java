/*
 * Base security SDK callback that only logs each event under one tag: errors as warnings with type
 * and message, load, start and stop as info. Subclasses can override these methods to act on the
 * events.
 */
package unnamed;

import android.util.Log;

import com.sophon.securitydefence.service.SecurityDefenceDelegate;

/**
 * The security SDK's life-cycle callback; the base logs each call.
 */
public class SecurityCallback implements SecurityDefenceDelegate.Callback {
    private static final String TAG = "SecurityCallback";

    @Override
    public void onError(int errorType, String errorMessage) {
        Log.w(TAG, "onError " + errorType + " " + errorMessage);
    }

    @Override
    public void onLoad() {
        Log.i(TAG, "onLoad");
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
    }
}
