package unnamed;

import android.content.Context;

/**
 * Holds the application context, set by the program's start, for parts that are not handed one.
 */
public class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context appContext;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    public Context getAppContext() {
        return appContext;
    }
}
