package unnamed;

import android.app.Activity;

/**
 * The host that starts the speech parts, handed in by the caller.
 */
public interface HostApp {
    Activity getActivity();
}
