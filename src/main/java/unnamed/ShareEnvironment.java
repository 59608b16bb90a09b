package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.autonavi.utils.device.NetworkUtil;

/**
 * What sharing needs from the app: its context, the network state, messages, and the channel
 * that tags shared links.
 */
public class ShareEnvironment {
    private static final String TAG = "ShareEnvironment";

    public Context getApplication() {
        return ContextHolder.getInstance().getAppContext();
    }

    public boolean isInternetConnected() {
        return NetworkUtil.isNetworkConnected(getApplication());
    }

    public void showToast(String msg) {
        Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showError(String msg) {
        Log.w(TAG, msg);
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The app's distribution channel.
     */
    public String getDic() {
        return AppConfig.getInstance().getChannel();
    }
}
