package unnamed;

import android.app.Activity;

/**
 * A page of the app's route: the activity that opened, under one key for as long as it is open.
 */
public final class TrackedPage {
    public final Activity activity;

    public TrackedPage(Activity activity) {
        this.activity = activity;
    }
}
