/*
 * Shows a floating menu in a system overlay window: a main button with its item tree, built from
 * AssistantMenuItem children, drawn as TextViews on arcs to the right of it. The constructor
 * builds every item view up front, hidden except the button, adds itself to the WindowManager and
 * starts a clock that rewrites the button text. Taps and setItemSelected toggle an item's
 * selection, and setChildrenVisible shows or hides its children and sets state. updateWindowLayout
 * then sizes the window from state and places it by the static menuX/menuY center, which drags on
 * the button move within the screen. detach() removes the window and stops the clock.
 */
package com.amap.bundle.horus.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.services.a.AssistantMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HorusAssistantMenu extends ViewGroup {
    /**
     * Screen size in pixels, refreshed by updateScreenMetrics and used to keep the button's center
     * at least half a button inside each edge.
     */
    public int screenWidth;
    public int screenHeight;
    // center of the main button on screen
    public static int menuX = 0;
    /**
     * Both center coordinates are static, so a menu built later reopens where the last one was
     * dragged; the pair (0, 0) means no position yet and selects the default in
     * updateScreenMetrics.
     */
    public static int menuY = 0;
    // mainbutton size
    public int buttonSize;
    // submenu size
    public int childSize;
    // gap between main button and first ring of sub items
    public int childGap;
    // gap between ring
    public int ringGap;
    // main button of the menu
    public TextView centerButton;
    // first-level item whose sub items are expanded
    public TextView expandedView;
    public WindowManager windowManager;

    /**
     * Window parameters of the overlay: x and y are set from the center by updateWindowLayout, and
     * height is also read by onLayout to center items vertically, so layout depends on
     * updateWindowLayout having run.
     */
    public WindowManager.LayoutParams layoutParams;

    // width of menu
    public int menuWidth;
    // height of menu
    public int menuHeight;
    // 1: closed 2: normal state 3: expanded state
    public int state;
    /**
     * Set once a move passes 40 raw pixels from the down point on either axis; while true the
     * finger moves the menu and the lift does not count as a click.
     */
    public boolean dragged = false;
    /**
     * Raw screen coordinates at ACTION_DOWN; moves are applied as offsets from these and from the
     * saved menu center, so rounding never accumulates across move events.
     */
    public int touchDownX;
    public int touchDownY;
    public int startMenuX;
    public int startMenuY;
    /**
     * May be null; when set it is told about every click after the menu has updated its own state.
     */
    public MenuListener menuListener;
    public Handler handler;
    public Runnable clockTask;
    public SimpleDateFormat timeFormat;
    /**
     * Any Throwable from onItemClick is caught and printed, so a failing item or listener does not
     * propagate out of the click dispatch.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                onItemClick(v);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Attached only to the main button; first-level and deeper items get clicks but cannot drag
     * the menu.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            return handleTouch(event);
        }
    };

    /**
     * Order matters: sizes come first because views and windows use them, the item tree and
     * setChildrenVisible must set state before updateWindowLayout sizes the window, and the view
     * must be added to the WindowManager before updateWindowLayout calls updateViewLayout on it.
     */
    public HorusAssistantMenu(final Context context, AssistantMenuItem rootMenuItem) {
        super(context, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are converted from dp to pixels; at a density of 2.0, 60 dp gives a 120 px button
        // and 38 dp a 76 px item.
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
        childSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, metrics);
        childGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        ringGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
        centerButton = new TextView(context);
        centerButton.setTextSize(10);
        centerButton.setGravity(Gravity.CENTER);
        centerButton.setOnClickListener(clickListener);
        centerButton.setOnTouchListener(touchListener);
        applyItemStyle(centerButton, rootMenuItem);
        MenuItemTag tag = new MenuItemTag();
        tag.item = rootMenuItem;
        centerButton.setTag(tag);
        addView(centerButton, buttonSize, buttonSize);
        addSubItems(tag, rootMenuItem.children);
        // The root item's selected flag decides whether first-level items start visible, which
        // also sets state to 2 or 1.
        setChildrenVisible(centerButton, rootMenuItem.selected);
        updateScreenMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and later require the application overlay type for windows drawn over other
        // apps; older versions use the phone window type.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Not focusable and not touch modal, so keys and touches outside the window reach the app
        // below; no-limits lets the window extend past the screen edge.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.addView(this, layoutParams);
        updateWindowLayout();
        startClock();
    }

    /**
     * Example: with a 120 px button on a 2000 px tall screen and no stored position, the center
     * becomes (60, 600), then is clamped into [60, width - 60] by [60, 1940].
     */
    public final void updateScreenMetrics() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (menuX == 0 && menuY == 0) {
            menuX = buttonSize / 2;
            menuY = (int) (screenHeight * 0.3);
        }
        // A position kept from another screen size is brought back on screen, as a drag would.
        int radius = buttonSize / 2;
        menuX = Math.max(radius, Math.min(menuX, screenWidth - radius));
        menuY = Math.max(radius, Math.min(menuY, screenHeight - radius));
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the current thread's
     * looper.
     */
    public final void startClock() {
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        handler = new Handler();
        clockTask = new Runnable() {
            @Override
            public final void run() {
                String textTime = timeFormat.format(new Date());
                centerButton.setText(String.format("Mock\n%s", textTime));
                // Re-posts itself every 800 ms on the constructing thread's looper until detach()
                // removes it. "SSS" prints the milliseconds in three digits.
                handler.postDelayed(this, 800);
            }
        };
        handler.post(clockTask);
    }

    /**
     * Picks the selected or normal text, text color and background resource from the item, so it
     * must be called again whenever item.selected changes.
     */
    public final void applyItemStyle(TextView textView, AssistantMenuItem item) {
        if (item.selected) {
            textView.setText(item.selectedText);
            textView.setTextColor(item.selectedTextColor);
            textView.setBackgroundResource(item.selectedBackgroundRes);
        } else {
            textView.setText(item.text);
            textView.setTextColor(item.textColor);
            textView.setBackgroundResource(item.backgroundRes);
        }
    }

    /**
     * check if the provided view is a first-level item of the main button
     */
    public final boolean isSubItem(View view) {
        MenuItemTag tag = (MenuItemTag) centerButton.getTag();
        if (tag.children == null) {
            return false;
        }
        return tag.children.contains(view);
    }

    /**
     * Detach the menu
     */
    public void detach() {
        removeAllViews();
        windowManager.removeView(this);
        handler.removeCallbacks(clockTask);
    }

    /**
     * Collapse the currently expanded item if the given view is the main
     * button or a first-level item
     */
    public final void collapseOthers(View view) {
        if (expandedView == null || expandedView == view) {
            return;
        }
        if (isSubItem(view) || view == centerButton) {
            MenuItemTag tag = (MenuItemTag) expandedView.getTag();
            AssistantMenuItem item = tag.item;
            item.selected = false;
            applyItemStyle(expandedView, item);
            setChildrenVisible(expandedView, false);
        }
    }

    /**
     * Set as the tag of every item view; pairs the data item with the views of its direct
     * children, which the layout, visibility and search code walk.
     */
    public static final class MenuItemTag {
        public AssistantMenuItem item;
        public final ArrayList<View> children = new ArrayList<View>();
    }

    /**
     * Fans an item's children on an outer ring at 20-degree steps centered on the item's own
     * angle, starting no lower than 0 degrees; r and b are not used.
     */
    public final void layoutSubItems(View item, double angle, int left, int top, int right, int bottom) {
        if (item.getTag() == null) {
            return;
        }
        MenuItemTag tag = (MenuItemTag) item.getTag();
        if (tag.children != null && tag.children.size() > 0) {
            int count = tag.children.size();
            // Example: 3 children at parent angle 30 start at 30 - 20 = 10 and sit at 10, 30 and
            // 50; at parent angle 10 the start -10 is raised to 0, giving 0, 20, 40.
            angle = angle - 20.0 * (count - 1) / 2;
            if (angle < 0) {
                angle = 0;
            }
            // With 120, 76, 40 and 50 px sizes, r = 60 + 114 + 40 + 50 = 264, which is one item
            // width plus ringGap beyond the first ring's 138.
            double r = buttonSize / 2.0 + childSize / 2.0 * 3 + childGap + ringGap;
            for (View child : tag.children) {
                int deltaX = (int) (Math.sin(Math.toRadians(angle)) * r);
                int startX = buttonSize / 2 + deltaX - childSize / 2;
                int deltaY = (int) (Math.cos(Math.toRadians(angle)) * r);
                int startY = layoutParams.height / 2 - deltaY - childSize / 2;
                child.layout(startX + left, startY + top, startX + childSize + left, startY + childSize + top);
                angle += 20;
            }
        }
    }

    /**
     * Builds the view tree depth-first: each item gets a hidden TextView added to this ViewGroup,
     * is recorded in its parent's tag, then has its own children built.
     */
    public final void addSubItems(MenuItemTag parent, List<AssistantMenuItem> children) {
        if (children == null || children.size() == 0) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            AssistantMenuItem item = children.get(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(10);
            tv.setOnClickListener(clickListener);
            tv.setVisibility(View.GONE);
            applyItemStyle(tv, item);
            MenuItemTag selfTag = new MenuItemTag();
            selfTag.item = item;
            tv.setTag(selfTag);
            addView(tv, childSize, childSize);
            parent.children.add(tv);
            addSubItems(selfTag, item.children);
        }
    }

    /**
     * DOWN and MOVE return false so the button still sees them; UP returns true, which keeps the
     * button's own click handling from running, so the only click comes from performClick when
     * there was no drag.
     */
    public final boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                startMenuX = menuX;
                startMenuY = menuY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 40 raw pixels, not dp, so it covers less physical distance on
                // dense screens.
                if (Math.abs((int) event.getRawX() - touchDownX) > 40 || Math.abs((int) event.getRawY() - touchDownY) > 40) {
                    dragged = true;
                }
                if (dragged) {
                    // Example: down at raw (500, 800) with the center at (60, 600), a move to
                    // (560, 700) passes the threshold and puts the center at (120, 500).
                    float x = startMenuX + event.getRawX() - touchDownX;
                    float y = startMenuY + event.getRawY() - touchDownY;
                    int radius = buttonSize / 2;
                    if (x < radius) {
                        x = radius;
                    }
                    if (x > screenWidth - radius) {
                        x = screenWidth - radius;
                    }
                    if (y < radius) {
                        y = radius;
                    }
                    if (y > (screenHeight - radius)) {
                        y = screenHeight - radius;
                    }
                    menuX = (int) x;
                    menuY = (int) y;
                    updateWindowLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    centerButton.performClick();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics();
        updateWindowLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }
        int top = t + (layoutParams.height - buttonSize) / 2;
        centerButton.layout(l, top, l + buttonSize, top + buttonSize);
        MenuItemTag tag = (MenuItemTag) centerButton.getTag();
        if (tag.children == null || tag.children.size() <= 0) {
            return;
        }
        // Example: 3 items give 60-degree slices at 30, 90 and 150 degrees, that is upper right,
        // right and lower right, since sine gives the x offset and cosine is subtracted from the
        // vertical center.
        double angle = 180.0 / tag.children.size();
        // With a 120 px button, 76 px items and a 40 px gap, r2 = 60 + 38 + 40 = 138.
        double r2 = buttonSize / 2.0 + childSize / 2.0 + childGap;
        double curAngle = angle / 2.0;
        for (View item : tag.children) {
            int deltaX = (int) (Math.sin(Math.toRadians(curAngle)) * r2);
            int startX = buttonSize / 2 + deltaX - childSize / 2;
            int deltaY = (int) (Math.cos(Math.toRadians(curAngle)) * r2);
            int startY = layoutParams.height / 2 - deltaY - childSize / 2;
            item.layout(startX + l, startY + t, startX + childSize + l, startY + childSize + t);
            // layout submenuitems
            layoutSubItems(item, curAngle, l, t, r, b);
            curAngle += angle;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Example with 120, 76, 40 and 50 px: state 1 is 120 by 120, state 2 is 236 by 352, and state
     * 3 is 362 by 604.
     */
    public final void updateWindowLayout() {
        if (state == 1) {
            // closed state
            menuWidth = buttonSize;
            menuHeight = buttonSize;
        } else if (state == 2) {
            // normal state
            menuWidth = buttonSize + childSize + childGap;  // tight fitting
            menuHeight = buttonSize + 2 * childSize + 2 * childGap;  // symmetric expansion above and below
        } else if (state == 3) {
            // expanded state
            menuWidth = buttonSize + 2 * childSize + childGap + ringGap;  // tight fitting
            menuHeight = buttonSize + 4 * childSize + 2 * childGap + 2 * ringGap;  // symmetric expansion above and below
        }
        // Placing the window's left edge half a button left of menuX puts the button center, laid
        // at the window's left edge, on menuX.
        layoutParams.x = menuX - buttonSize / 2;  // window and button aligns at the center position
        layoutParams.y = menuY - menuHeight / 2;  // window and button aligns at the center position
        layoutParams.width = menuWidth;
        layoutParams.height = menuHeight;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * A first-level item with children becomes expandedView whether it was just opened or closed;
     * the button or a childless first-level item clears it, and deeper items leave it as it is.
     */
    public final void updateExpanded(View view, MenuItemTag tag) {
        if (isSubItem(view) && tag.children != null && tag.children.size() > 0) {
            expandedView = (TextView) view;
        } else if (isSubItem(view) || view == centerButton) {
            expandedView = null;
        }
    }

    /**
     * Unlike a click, this sets an explicit value at any depth, applies to items without children
     * and does not call the listener.
     */
    public void setItemSelected(int itemId, boolean selected) {
        LinkedList<View> nodes = new LinkedList<View>();
        nodes.add(centerButton);
        // Breadth-first from the main button. Only the first item whose id equals itemId is
        // changed; if none matches, nothing happens.
        while (!nodes.isEmpty()) {
            View item = nodes.removeFirst();
            MenuItemTag tag = (MenuItemTag) item.getTag();
            if (tag.item.id != itemId) {
                nodes.addAll(tag.children);
                continue;
            }
            collapseOthers(item);
            tag.item.selected = selected;
            applyItemStyle((TextView) item, tag.item);
            setChildrenVisible(item, selected);
            updateExpanded(item, tag);
            updateWindowLayout();
            break;
        }
    }

    /**
     * Hiding recurses so no grandchild stays visible under a hidden parent; showing reveals only
     * direct children.
     */
    public final void setChildrenVisible(View view, boolean visible) {
        if (view.getTag() == null) {
            return;
        }
        MenuItemTag tag = (MenuItemTag) view.getTag();
        if (tag.children == null) {
            return;
        }
        for (View child : tag.children) {
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
            // 在隐藏的时候，将所有的子view都隐藏掉
            if (!visible) {
                setChildrenVisible(child, false);
            }
        }
        // 计算展开的状态
        if (view == centerButton) {
            state = visible ? 2 : 1;
        } else if (isSubItem(view)) {
            state = visible && tag.children != null && tag.children.size() > 0 ? 3 : 2;
        }
    }

    /**
     * Only the button and first-level items with children toggle; other items just refresh the
     * window and notify the listener.
     */
    public final void onItemClick(View item) {
        if (item.getTag() == null) {
            return;
        }
        collapseOthers(item);
        MenuItemTag tag = (MenuItemTag) item.getTag();
        TextView itemText = (TextView) item;
        if (isSubItem(item) || item == centerButton) {
            if (tag.children != null && tag.children.size() > 0) {
                tag.item.selected = !tag.item.selected;
                applyItemStyle(itemText, tag.item);
                setChildrenVisible(itemText, tag.item.selected);
            }
        }
        updateExpanded(item, tag);
        updateWindowLayout();
        if (menuListener != null) {
            menuListener.onMenuItemClick(item, tag.item);
        }
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    public interface MenuListener {
        void onMenuItemClick(View itemView, AssistantMenuItem item);
    }
}
