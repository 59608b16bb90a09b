/*
 * Robolectric test that takes HorusAssistantMenu through its whole life: it is built from an item
 * tree and attaches once the main looper runs, then opens and selects through rings of children,
 * is dragged and clamped to the screen, re-clamps after a rotation, and detaches. The static touch
 * helper is shared with the other view tests.
 */
package com.amap.bundle.horus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.services.a.AssistantMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorusAssistantMenuTest {
    /**
     * Builds an item whose texts follow from its id, for example id 12 gives "n12" and "s12"; a
     * leaf gets null children, not an empty list.
     */
    static AssistantMenuItem item(int id, AssistantMenuItem... children) {
        AssistantMenuItem item = new AssistantMenuItem();
        item.id = id;
        item.text = "n" + id;
        item.selectedText = "s" + id;
        item.children = children.length == 0 ? null : Arrays.asList(children);
        return item;
    }

    /**
     * Dispatches one synthetic event with down and event time 0 and returns whether the view
     * consumed it.
     */
    public static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void menuOpensRingsSelectsDragsAndDetaches() {
        // menuX and menuY are static and outlive a menu, so they are reset to put the menu at a
        // known start.
        HorusAssistantMenu.menuX = HorusAssistantMenu.menuY = 0;
        HorusAssistantMenu menu = new HorusAssistantMenu(RuntimeEnvironment.getApplication(),
                item(0, item(1, item(11), item(12)), item(2, item(21)), item(3)));
        List<Integer> clicked = new ArrayList<>();
        menu.setMenuListener((view, item) -> clicked.add(item.id));
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isAttachedToWindow());
        assertTrue(menu.centerButton.getText().toString().startsWith("Mock\n"));
        assertEquals(menu.buttonSize, menu.layoutParams.width);

        // children in depth-first order: 1 A, 2 A1, 3 A2, 4 B, 5 B1, 6 C
        View button = menu.centerButton;
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_UP, 100, 100);
        // A tap opens the first ring, state 2, and the window widens from buttonSize by one child
        // size plus the gap.
        assertEquals(2, menu.state);
        assertEquals(menu.buttonSize + menu.childSize + menu.childGap, menu.layoutParams.width);
        // Index 1 is item A; selecting it gives state 3 and shows its child A1 at index 2, and
        // selecting B at index 4 then hides A1 and shows B1.
        menu.getChildAt(1).performClick();
        assertEquals(3, menu.state);
        assertEquals(View.VISIBLE, menu.getChildAt(2).getVisibility());
        menu.getChildAt(4).performClick();
        assertEquals(View.GONE, menu.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, menu.getChildAt(5).getVisibility());
        menu.setItemSelected(1, true);
        assertEquals(View.VISIBLE, menu.getChildAt(3).getVisibility());
        assertEquals(View.GONE, menu.getChildAt(5).getVisibility());
        // The listener saw the root id 0 from the center tap, then ids 1 and 2; setItemSelected
        // changed the rings without a click.
        assertEquals(Arrays.asList(0, 1, 2), clicked);

        // a drag up and left, then far down and right, keeps the button on screen; it clicks nothing
        int radius = menu.buttonSize / 2;
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        // The move goes far above the screen, so the button center is clamped to one radius from
        // the top and left edges.
        touch(button, MotionEvent.ACTION_MOVE, 60, -5000);
        assertEquals(radius, HorusAssistantMenu.menuX);
        assertEquals(radius, HorusAssistantMenu.menuY);
        touch(button, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(button, MotionEvent.ACTION_UP, 5000, 5000);
        // The drag far down and right clamps the center one radius above the bottom;
        // layoutParams.x is the left edge, one button width (2 × radius) from the right.
        assertEquals(menu.screenHeight - radius, HorusAssistantMenu.menuY);
        assertEquals(menu.screenWidth - 2 * radius, menu.layoutParams.x);
        // A drag ends without a click, so the list still holds three ids.
        assertEquals(3, clicked.size());

        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric does not deliver the new configuration itself, so it is passed by hand;
        // width and height swap and menuY is clamped to the new, smaller height.
        menu.onConfigurationChanged(menu.getResources().getConfiguration());
        assertTrue(menu.screenWidth > menu.screenHeight);
        assertEquals(menu.screenHeight - radius, HorusAssistantMenu.menuY);

        menu.detach();
        // Detaching completes only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isAttachedToWindow());
    }
}
