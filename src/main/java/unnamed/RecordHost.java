package unnamed;

import android.content.Context;

/**
 * What the recording parts need from the app that hosts them; handed in by the caller.
 */
public interface RecordHost {

    /**
     * The context whose storage holds the recordings.
     */
    Context getContext();

    Config getConfig();

    interface Config {
        boolean isLogEnabled();
    }
}
