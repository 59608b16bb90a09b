/*
 * Shows a black text panel in a draggable system overlay window that starts 10 dp from the left
 * and 30 dp from the top, 240 dp wide and as tall as its text. The constructor adds the window and
 * sets the slogan string from resources. showSlogan sets the slogan now or passes sloganTask to
 * MainThreadPoster.postDelayed, and setText passes it to removeCallbacks before showing the
 * caller's text. Drags move the window with no bound, and detach() removes it.
 */
package com.amap.bundle.horus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.services.a.MainThreadPoster;
import com.sharetrip.solution.R;

public class HorusDebugInfoView extends FrameLayout {
    /**
     * Window parameters; x and y are the window's top-left corner on screen and are the only
     * values a drag changes.
     */
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;

    public TextView textView;

    /**
     * Becomes true once a move passes 40 raw pixels from the down point on either axis; from then
     * on every move repositions the window.
     */
    public boolean dragged = false;
    /**
     * Raw screen point of ACTION_DOWN, used with the window position saved then to compute each
     * move as an offset.
     */
    public int downRawX, downRawY;
    public int startWindowX, startWindowY;

    /**
     * Sets the same string as showSlogan(0); it reads textView when run, so it may run after the
     * text was changed.
     */
    public Runnable sloganTask = new Runnable() {
        @Override
        public final void run() {
            textView.setText(getResources().getString(R.string.horus_debug_slogan));
        }
    };

    public HorusDebugInfoView(Context context) {
        super(context, null);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(false);
        textView.setBackgroundColor(Color.BLACK);
        // The minimum height is 60 pixels, not dp.
        textView.setMinimumHeight(60);
        // This local LayoutParams is the FrameLayout child layout and shadows the window field,
        // which the constructor reaches through this.layoutParams.
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(textView, layoutParams);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.START | Gravity.TOP;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // At a density of 2.0 the window starts at x 20, y 60 and is 480 px wide.
        this.layoutParams.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        this.layoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        this.layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, metrics);
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.addView(this, this.layoutParams);
        showSlogan(0);
    }

    public void detach() {
        removeAllViews();
        windowManager.removeView(this);
    }

    public void showSlogan(int delay) {
        // A delay of 0 or less sets the slogan at once on the calling thread. A positive delay
        // hands sloganTask to MainThreadPoster.postDelayed.
        if (delay > 0) {
            MainThreadPoster.postDelayed(sloganTask, delay);
        } else {
            textView.setText(getResources().getString(R.string.horus_debug_slogan));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragged = false;
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                startWindowX = this.layoutParams.x;
                startWindowY = this.layoutParams.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs((int) ev.getRawX() - downRawX) > 40 || Math.abs((int) ev.getRawY() - downRawY) > 40) {
                    dragged = true;
                }
                if (dragged) {
                    // Example: down at raw (300, 400) with the window at (20, 60), a move to (250,
                    // 450) passes the threshold and puts the window at (-30, 110).
                    float x = startWindowX + ev.getRawX() - downRawX;
                    float y = startWindowY + ev.getRawY() - downRawY;
                    this.layoutParams.x = (int) x;
                    this.layoutParams.y = (int) y;
                    windowManager.updateViewLayout(this, this.layoutParams);
                }
                break;
            }
        }
        return true;
    }

    public void setText(CharSequence text) {
        // sloganTask goes to MainThreadPoster.removeCallbacks before the new text is set.
        MainThreadPoster.removeCallbacks(sloganTask);
        textView.setText(text);
    }
}
