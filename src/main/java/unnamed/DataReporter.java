package unnamed;

import android.content.Context;

/**
 * The host's own recording data upload, started when the security SDK does not take the ASR
 * samples.
 */
public interface DataReporter {
    void start(Context context);
}
