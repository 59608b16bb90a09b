/*
 * Robolectric tests for TabItemLayoutV2, one tab inflated and attached in a fresh activity for
 * each test. A tap reports a single click only after a 200 ms wait, two taps inside that window
 * give one double click, and a moved or consumed gesture gives none. Other tests cover the guide
 * alpha, the default style and updateView, the badge receiver that lives while the tab is
 * attached, and GuideModel's copy and equality.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.services.a.CenterModel;
import com.amap.api.services.a.TabStyleModel;
import com.autonavi.bundle.uitemplate.tab.model.GuideModel;
import com.sharetrip.solution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabItemLayoutV2Test {
    private final List<String> clicks = new ArrayList<>();
    /**
     * LocalBroadcastManager.sendBroadcast returns true only when a registered receiver matches, so
     * sending this intent shows whether the tab's badge receiver is registered.
     */
    private final Intent badge = new Intent("com.autonavi.minimap.action.BADGE_SYSTEM_DISPLAY");
    private Activity activity;
    private TabItemLayoutV2 tab;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the tab is attached to a
        // live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tab = (TabItemLayoutV2) LayoutInflater.from(activity).inflate(R.layout.tab_item_layout_v2, null);
        tab.setTabId("Message");
        tab.init();
        tab.setOnItemClickListener(new ITabItemLayout.OnTabItemClickListener() {
            @Override
            public void onTabClick(View v) {
                clicks.add("click");
            }

            @Override
            public void onTabDoubleClick(View v) {
                clicks.add("double");
            }
        });
        activity.setContentView(tab);
        // Runs the main-looper work queued by attaching the tab before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The badge test removes the tab itself, so the parent can already be null here.
        if (tab.getParent() != null) {
            ((ViewGroup) tab.getParent()).removeView(tab);
        }
    }

    private void touch(int action, float x, float y) {
        // Events use the current uptime so the tab's own timing lines up with the looper clock
        // advanced by idle.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        tab.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    private void idle(long ms) {
        // Advances the main looper's clock and runs whatever becomes due, including the tab's
        // delayed click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tabItemClicksShowsGuideAndFollowsBadgeReceiver() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // The tab is attached at this point, so its badge receiver is registered and matches.
        assertTrue(broadcasts.sendBroadcast(badge));

        tap();
        idle(199);
        // At 199 ms after the tap nothing has fired yet; the single click arrives at exactly 200
        // ms.
        assertTrue(clicks.isEmpty());
        idle(1);
        assertEquals(List.of("click"), clicks);

        View icon = tab.findViewById(R.id.tab_icon);
        View name = tab.findViewById(R.id.tab_name_v2);
        // With the guide shown, the icon and name are fully transparent; hiding it restores full
        // alpha.
        tab.onGuideStateChanged(true);
        assertEquals(0f, icon.getAlpha(), 0f);
        assertEquals(0f, name.getAlpha(), 0f);
        tab.onGuideStateChanged(false);
        assertEquals(1f, icon.getAlpha(), 0f);
        assertEquals(1f, name.getAlpha(), 0f);

        assertTrue(tab.isDefaultTheme());
        // In the default theme every part of the shown style is null.
        TabStyleModel showed = tab.getShowedTabStyleModel();
        assertNull(showed.rightTop);
        assertNull(showed.center);
        assertNull(showed.bottom);
        assertNull(showed.guide);
        TabStyleModel style = new TabStyleModel();
        // An empty style, a center with only a type, and null all leave the view unchanged and
        // return false.
        assertFalse(tab.updateView(style));
        style.center = new CenterModel();
        style.center.type = "title";
        assertFalse(tab.updateView(style));
        assertFalse(tab.updateView(null));

        ((ViewGroup) tab.getParent()).removeView(tab);
        // After the tab leaves the window no receiver matches, so it unregistered on detach.
        assertFalse(broadcasts.sendBroadcast(badge));
    }

    @Test
    public void twoTapsInTheWindowGiveOnlyADoubleClick() {
        tap();
        idle(150);
        tap();
        idle(400);
        // The second tap 150 ms after the first falls inside the 200 ms window, so only the double
        // is reported, with no single click before it.
        assertEquals(List.of("double"), clicks);

        // a tap on another tab in the window is that tab's own click
        TabItemLayoutV2 other = (TabItemLayoutV2) LayoutInflater.from(activity).inflate(R.layout.tab_item_layout_v2, null);
        other.init();
        // Sharing tab's listener puts the other tab's clicks into the same list.
        other.setOnItemClickListener(tab.getOnItemClickListener());
        tab.performClick();
        idle(100);
        other.performClick();
        idle(400);
        // performClick takes the same delayed path; clicks 100 ms apart on two tabs are two single
        // clicks, so the double-click window is kept per tab.
        assertEquals(List.of("double", "click", "click"), clicks);
    }

    @Test
    public void movedOrConsumedTapsClickNothing() {
        float slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A move of exactly the scaled touch slop already counts as a drag.
        touch(MotionEvent.ACTION_MOVE, 10 + slop, 10);
        touch(MotionEvent.ACTION_UP, 10 + slop, 10);
        idle(400);
        assertTrue(clicks.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        long now = SystemClock.uptimeMillis();
        // Marking the gesture's up event as consumed elsewhere makes the real ACTION_UP that
        // follows click nothing.
        tab.onTouchEventConsumed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        touch(MotionEvent.ACTION_UP, 10, 10);
        idle(400);
        assertTrue(clicks.isEmpty());

        // The next gesture clears the consumed mark and clicks again.
        tap();
        idle(400);
        assertEquals(List.of("click"), clicks);
    }

    @Test
    public void guideModelCopiesAndComparesByTypeAndUrl() {
        GuideModel guide = new GuideModel();
        guide.type = "lottie";
        guide.lottieZipUrl = "http://127.0.0.1/guide.zip";
        GuideModel copy = guide.clone();
        assertNotSame(guide, copy);
        assertEquals(guide, copy);
        assertEquals(guide.hashCode(), copy.hashCode());
        copy.lottieZipUrl = "http://127.0.0.1/other.zip";
        assertNotEquals(guide, copy);
        copy.lottieZipUrl = guide.lottieZipUrl;
        copy.type = "img";
        assertNotEquals(guide, copy);
    }
}
