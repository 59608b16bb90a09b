/*
 * Opens each listed activity in Robolectric and checks that the first view under its content frame
 * carries the tag of the layout named after that activity, so each screen is shown to inflate its
 * own layout.
 */
package com.torvinia.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {
    /**
     * Each entry is a class name relative to com.torvinia.driver.
     */
    private static final String[] SCREENS = {
        "db29.Db29Activity", "db29.Eb30Activity", "db29.Fb31Activity",
        "e4.E4Activity", "e4.F5Activity", "e4.G6Activity",
        "f5.F5Activity", "f5.G6Activity", "f5.H7Activity",
        "g6.G6Activity", "g6.H7Activity", "g6.I8Activity",
        "h7.H7Activity", "h7.I8Activity", "h7.J9Activity",
        "i8.I8Activity", "i8.J9Activity", "i8.K10Activity",
        "j9.J9Activity", "j9.K10Activity", "j9.L11Activity",
        "k10.K10Activity", "k10.L11Activity", "k10.M12Activity",
        "l11.L11Activity", "l11.M12Activity", "l11.N13Activity",
    };

    @Test
    public void eachScreenShowsItsOwnLayout() throws Exception {
        for (String screen : SCREENS) {
            Class<? extends Activity> type =
                    Class.forName("com.torvinia.driver." + screen).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // For example "k10.M12Activity" becomes ["k10", "m12activity"], giving the tag
            // "blm_com_torvinia_driver_k10_activity_m12".
            String[] parts = screen.toLowerCase().split("\\.");
            String layout = "blm_com_torvinia_driver_" + parts[0] + "_activity_"
                    + parts[1].replace("activity", "");
            // The screen name is the failure message, so a mismatch names the screen at fault.
            assertEquals(screen, layout, content.getChildAt(0).getTag());
        }
    }
}
