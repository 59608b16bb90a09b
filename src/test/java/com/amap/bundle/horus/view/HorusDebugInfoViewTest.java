/*
 * Robolectric test for HorusDebugInfoView: the slogan is its starting text, showSlogan brings it
 * back after a delay that setText cancels, and a drag past a threshold moves its window by the
 * finger's offset from the down point.
 */
package com.amap.bundle.horus.view;

import static com.amap.bundle.horus.view.HorusAssistantMenuTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.sharetrip.solution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HorusDebugInfoViewTest {
    @Test
    public void showsSloganTextAndDrags() {
        Context context = RuntimeEnvironment.getApplication();
        String slogan = context.getString(R.string.horus_debug_slogan);
        HorusDebugInfoView view = new HorusDebugInfoView(context);
        assertEquals(slogan, view.textView.getText().toString());
        view.showSlogan(1000);
        view.setText("speed 42");
        // showSlogan(1000) queued the slogan, but setText before the delay ran cancelled it, so
        // even after 2 s the set text stands.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("speed 42", view.textView.getText().toString());
        view.showSlogan(500);
        // With no setText in between, the slogan replaces the text once 500 ms pass: still the
        // text at 400 ms, the slogan by 600 ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("speed 42", view.textView.getText().toString());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(slogan, view.textView.getText().toString());

        int x = view.layoutParams.x;
        int y = view.layoutParams.y;
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 50, 20));
        touch(view, MotionEvent.ACTION_MOVE, 20, 30);
        // The first move, (-30, +10) from the down point, stays under the drag threshold and
        // leaves the window where it was.
        assertEquals(x, view.layoutParams.x);
        touch(view, MotionEvent.ACTION_MOVE, 0, 40);
        // The second move, (-50, +20), starts the drag, and the window moves by the full offset
        // from the down point.
        assertEquals(x - 50, view.layoutParams.x);
        assertEquals(y + 20, view.layoutParams.y);
    }
}
