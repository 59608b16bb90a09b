/*
 * Runs the app's share entry point under Robolectric and checks what it leaves behind: the
 * SharePanel that ShareManager holds, its title and visible item types, the link it copies to the
 * clipboard, that dismissing clears the manager's current panel, and the lines logged under the
 * "share" tag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;

import com.valdevia.android.share.api.entity.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTriggerTest {

    @Test
    public void launchOpensTheAppsShareAndItsOutcomeReachesTheListeners() {
        new ShareTrigger().launch();
        SharePanel panel = ShareManager.getInstance().currentPanel;
        assertEquals("Driver", panel.getPanelTitle());
        StringBuilder visible = new StringBuilder();
        for (ShareItem item : panel.getVisibleItems()) {
            visible.append(item.type).append(' ');
            if (item.type == 6 || item.type == 7) {
                // The static lastClickTime is zeroed before each call, so the two shares made here
                // never depend on the time between them.
                SharePanel.lastClickTime = 0;
                panel.performShareUnchecked(new ShareSession(), item);
            }
        }
        // All visible types are recorded in order, but only types 6 and 7 are shared; each gets a
        // trailing space, hence the space at the end.
        assertEquals("3 4 6 11 7 ", visible.toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is read only after both shares have run, so it holds what they left there.
        assertEquals("https://www.torvinia.example/driver", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        panel.dismiss();
        assertNull(ShareManager.getInstance().currentPanel);
        StringBuilder logged = new StringBuilder();
        ShadowLog.getLogsForTag("share").forEach(entry -> logged.append(entry.msg).append(';'));
        // Each log message gets a ';' appended here, so the string fixes both the exact text of
        // the two entries and their order.
        assertEquals("0 type 6;-1 type 5 weibo unavailable;", logged.toString());
    }
}
