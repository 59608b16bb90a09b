/*
 * Runs one shared check against both LocationLogFloatView classes. Each view is added to the
 * window manager with shared layout params, fed log lines from a worker thread and the main
 * thread, and must hold new lines while its list is touched. Its SDK log tab, GPS filter, close
 * button and RTK mock switch are then clicked, and a drag must move its window. The events list
 * records what the view's two listeners report.
 */
package com.amap.bundle.location.floatview;

import static com.amap.bundle.horus.view.HorusAssistantMenuTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.amap.location.sdk.fusion.LocationManagerProxy;
import com.amap.location.sdkh.AmapLocationService;
import com.sharetrip.solution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Both float views: this package's and the one in location.hebi.uishow. */
@RunWith(RobolectricTestRunner.class)
public class LocationLogFloatViewTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each view's events start from an
     * empty list.
     */
    final List<Object> events = new ArrayList<>();
    /**
     * The same params object is set on the view and added to the window manager, so the drag's new
     * x and y can be read back from it.
     */
    final WindowManager.LayoutParams params =
            new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

    void check(View view, Consumer<String> appendLog) throws Exception {
        params.x = params.y = 100;
        context.getSystemService(WindowManager.class).addView(view, params);
        // The first line comes from a worker thread; join, then idling the main looper, lets the
        // view move it onto the list.
        Thread worker = new Thread(() -> appendLog.accept("A"));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        ListView list = view.findViewById(R.id.lv_location_log);
        Adapter rows = list.getAdapter();
        // While a finger is down on the list, new lines wait: after B the list still shows only A.
        touch(list, MotionEvent.ACTION_DOWN, 5, 5);
        appendLog.accept("B");
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getCount());
        touch(list, MotionEvent.ACTION_UP, 5, 5);
        appendLog.accept("C");
        ShadowLooper.idleMainLooper();
        // ACTION_UP releases the held B, and C then follows, so three rows show.
        assertEquals(3, rows.getCount());
        for (int i = 0; i < 3; i++) {
            // Rows are newest first and each ends in "@#&" plus its text: row 0 ends "@#&C", row 1
            // "@#&B", row 2 "@#&A".
            assertTrue(((String) rows.getItem(i)).endsWith("@#&" + "CBA".charAt(i)));
        }

        // Switching to SDK logs empties the list and turns on the location service's debug log.
        view.findViewById(R.id.rb_sdk_log).performClick();
        assertEquals(0, rows.getCount());
        assertTrue(AmapLocationService.getInstance().isDebugLogEnable());
        view.findViewById(R.id.cb_filter_gps).performClick();
        view.findViewById(R.id.iv_close).performClick();
        // The GPS filter reported true to the log listener before the close button's callback
        // added "closed".
        assertEquals(List.of(true, "closed"), events);
        view.findViewById(R.id.cb_mock_rtk).performClick();
        assertTrue(LocationManagerProxy.getInstance().isRTKMockEnable());

        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_MOVE, 41, 21);
        // The drag moves (40, 20) from the down point, taking the window from (100, 100) to (140,
        // 120).
        assertEquals(140, params.x);
        assertEquals(120, params.y);
    }

    @Test
    public void fusionFloatViewListsSwitchesAndDrags() throws Exception {
        LocationLogFloatView view = new LocationLogFloatView(context);
        view.setLocationLogListener(events::add);
        view.setOnClickFloatView(() -> events.add("closed"));
        view.setLayoutParams(params);
        assertFalse(view.isSdkLogSelected());
        check(view, view::appendLog);
        // check left the SDK log tab selected.
        assertTrue(view.isSdkLogSelected());
        // the other float view shows the same kept switch
        View next = new com.amap.bundle.location.hebi.uishow.LocationLogFloatView(context);
        assertTrue(((CheckBox) next.findViewById(R.id.cb_mock_rtk)).isChecked());
    }

    @Test
    public void hebiFloatViewListsSwitchesAndDrags() throws Exception {
        com.amap.bundle.location.hebi.uishow.LocationLogFloatView view =
                new com.amap.bundle.location.hebi.uishow.LocationLogFloatView(context);
        view.setLocationLogListener(events::add);
        view.setOnClickFloatView(() -> events.add("closed"));
        view.setLayoutParams(params);
        assertFalse(view.isSdkLogSelected());
        // The same check runs against the other class, so both views must behave alike.
        check(view, view::appendLog);
    }
}
