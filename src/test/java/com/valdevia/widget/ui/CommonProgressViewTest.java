/*
 * Checks a progress view under Robolectric in three ways. The sweep type, inflated from its
 * layout, starts its animator only once attached, keeps it running while visible, and stops it
 * when hidden or detached. The rotate type waits for an explicit start. A view built in code gets
 * the default colour, sweeps and angles. The draw check uses a Canvas subclass that records each
 * drawArc call instead of painting, so the test sees the oval, angles and colour the view passes.
 */
package com.valdevia.widget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonProgressViewTest {
    /**
     * Created once per test instance. setup() drives the activity through create, start and
     * resume, so setContentView attaches views to a live window.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sweepTypeAnimatesWhileShownAndDrawsItsArc() {
        CommonProgressView view = (CommonProgressView) LayoutInflater.from(activity)
                .inflate(R.layout.common_progress_view, null);
        // A detached view has not started its animator; attaching it through setContentView is
        // what starts it.
        assertFalse(view.animator.isStarted());
        activity.setContentView(view);
        assertTrue(view.animator.isStarted());
        // Running pending main-looper work lets the animator advance, so the current angles are at
        // or past the starting sweep of 38 and the starting angle of 270.
        ShadowLooper.idleMainLooper();
        assertTrue(view.currentSweepAngle >= 38 && view.currentStartAngle >= 270);
        view.setVisibility(View.GONE);
        assertFalse(view.animator.isStarted());
        view.setVisibility(View.VISIBLE);
        assertTrue(view.animator.isStarted());

        List<Object> arc = new ArrayList<>();
        // A 32-pixel square gives the bounds for the arc, which the assertion below expects inset
        // by 2 on every side, from 2 to 30.
        view.layout(0, 0, 32, 32);
        view.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                arc.add(oval);
                arc.add(start == view.currentStartAngle && sweep == view.currentSweepAngle);
                arc.add(paint.getColor());
            }
        });
        // The recorded colour is the one the layout gives, not the default that a view made in
        // code gets.
        assertEquals(List.of(new RectF(2, 2, 30, 30), true, 0xFF00C853), arc);

        ((ViewGroup) view.getParent()).removeView(view);
        assertFalse(view.animator.isStarted());
    }

    @Test
    public void rotateTypeWaitsForStartAnimation() {
        CommonProgressView view = new CommonProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_type, "rotate").build());
        activity.setContentView(view);
        assertFalse(view.animator.isStarted());
        view.startAnimation();
        assertTrue(view.animator.isStarted());
    }

    @Test
    public void viewMadeInCodeDrawsWithTheDefaults() {
        CommonProgressView view = new CommonProgressView(activity);
        assertEquals(List.of(0xff4287ff, 38f, 248f, 270f, 990f),
                List.of(view.paint.getColor(), view.startSweep, view.endSweep, view.startAngle, view.endAngle));
        // The stroke width is only required to be positive, since its exact value depends on
        // display density.
        assertTrue(view.paint.getStrokeWidth() > 0);
    }
}
