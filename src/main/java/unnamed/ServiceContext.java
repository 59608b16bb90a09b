package unnamed;

import android.content.Context;

/**
 * The app context handed to services whose constructor takes one.
 */
public class ServiceContext {

    private final Context mContext;
    private AppConfig mConfig;

    public ServiceContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized AppConfig getConfig() {
        if (mConfig == null) {
            mConfig = new AppConfig(mContext);
        }
        return mConfig;
    }
}
