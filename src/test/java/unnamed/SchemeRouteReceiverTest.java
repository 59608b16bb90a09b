/*
 * Checks that SchemeRouteReceiver holds an incoming scheme intent until the script side says it is
 * ready. It then posts the intent once, as an _on_app_scheme message with its src value rewritten.
 * An unrelated message neither marks it ready nor posts anything, and a second ready message posts
 * nothing more.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.autonavi.minimap.ajx3.Ajx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemeRouteReceiverTest {
    @Test
    public void heldIntentIsRoutedOnceWhenScriptIsReady() {
        Ajx ajx = Ajx.getInstance();
        // Drains messages left in the shared Ajx instance so the size check below counts only this
        // test's posts.
        ajx.takePostedMessages();
        SchemeRouteReceiver receiver = new SchemeRouteReceiver();
        ajx.registerMessageReceiver(receiver);
        receiver.setPendingIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://route?src=_for_ajx_scheme")));
        ajx.sendMessageFromAjx("other", "{}");
        assertFalse(receiver.isJsReady());
        assertTrue(ajx.takePostedMessages().isEmpty());

        ajx.sendMessageFromAjx("_js_ready_to_route_scheme", "");
        ajx.sendMessageFromAjx("_js_ready_to_route_scheme", "");
        List<Ajx.ModuleMessage> posted = ajx.takePostedMessages();
        assertTrue(receiver.isJsReady());
        assertEquals(1, posted.size());
        assertEquals("_on_app_scheme", posted.get(0).name);
        assertEquals("app://route?src=YYAppSA", posted.get(0).args);
        ajx.unregisterMessageReceiver(receiver);
    }
}
