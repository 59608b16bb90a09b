/*
 * A tab item view that splits a TabStyleModel into right-top, center, bottom and guide parts, each
 * owned by its own view holder. init() must run before any other use because it creates the
 * holders. setTabId must come before init, since the id is passed once to the right-top holder.
 * updateView validates the whole model first and only then hands each part to its holder. Touch
 * handling turns taps into single or double clicks. A finger that moves past the touch slop
 * cancels the click, and onTouchEventConsumed lets outside code suppress the click of the current
 * gesture.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.api.services.a.BottomModel;
import com.amap.api.services.a.CenterModel;
import com.amap.api.services.a.RightTopModel;
import com.amap.api.services.a.TabStyleModel;
import com.amap.bundle.commonui.designtoken.view.viewgroup.DtRelativeLayout;
import com.autonavi.bundle.uitemplate.tab.model.GuideModel;

public class TabItemLayoutV2 extends DtRelativeLayout implements View.OnClickListener, ITabItemLayout, ITabItemParent {
    /**
     * Each tab item counts its own taps, as each posts its own click decision.
     */
    private long clickCount = 0;
    /**
     * Bound to the main looper, so the click-decision runnables run on the UI thread, the same
     * thread that updates clickCount.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * System touch slop in pixels for this context. A move of at least this far in either axis
     * stops the gesture from counting as a tap.
     */
    private final float TOUCH_SLOP;
    private ITabItemViewHolder<RightTopModel> mRightTopViewHolder;
    private ITabItemViewHolder<CenterModel> mCenterViewHolder;
    private ITabItemViewHolder<BottomModel> mBottomViewHolder;
    private ITabItemViewHolder<GuideModel> mGuideViewHolder;
    private boolean isTabSelected;
    private OnTabItemClickListener mItemClickListener;
    /**
     * Set by onTouchEventConsumed when a gesture ends, and cleared on the next ACTION_DOWN in
     * dispatchTouchEvent. While it is set, onClick ignores taps.
     */
    private volatile boolean mShouldInterceptClickEvent = false;

    private float downX;
    private float downY;
    /**
     * True from ACTION_DOWN until the finger moves past TOUCH_SLOP. At ACTION_UP it decides
     * whether performClick runs.
     */
    private boolean canPerformClick;

    public TabItemLayoutV2(Context context) {
        this(context, null);
    }

    public TabItemLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItemLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TOUCH_SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resetting here, before children or onTouchEvent see the event, means a suppression
        // applies to one gesture only.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mShouldInterceptClickEvent = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public OnTabItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    @Override
    public TabStyleModel getShowedTabStyleModel() {
        // Requires init() first, since the holders are null until then. Each part comes from its
        // own holder, the same as in updateView.
        TabStyleModel tabStyleModel = new TabStyleModel();
        tabStyleModel.center = mCenterViewHolder.getModel();
        tabStyleModel.bottom = mBottomViewHolder.getModel();
        tabStyleModel.rightTop = mRightTopViewHolder.getModel();
        tabStyleModel.guide = mGuideViewHolder.getModel();
        return tabStyleModel;
    }

    @Override
    public void init() {
        setOnClickListener(this);
        // tabId is read here, once. The holder keeps it as a final tabName, so a later setTabId
        // does not reach it.
        mRightTopViewHolder = new TabRightTopViewHolder(this, tabId);
        mCenterViewHolder = new TabCenterViewHolder(this);
        mBottomViewHolder = new TabBottomViewHolder(this);
        mGuideViewHolder = new TabGuideViewHolder(this);
    }

    @Override
    public boolean isDefaultTheme() {
        // TextUtils.equals is null-safe, so a null theme name simply counts as not the default
        // theme.
        return TextUtils.equals(proxy().themeName, "default");
    }

    @Override
    public boolean isTabSelected() {
        return isTabSelected;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the right-top holder gets attach and detach; it uses them to register and
        // unregister its broadcast receiver.
        if (mRightTopViewHolder != null) {
            mRightTopViewHolder.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View view) {
        // This is true when onTouchEventConsumed saw this gesture's UP or CANCEL before the click
        // arrived, so the tap is dropped without being counted.
        if (mShouldInterceptClickEvent) {
            return;
        }

        clickCount++;
        // The first delayed runnable to fire clears this tab's pending ones, reads its count and
        // resets it. For example, two taps 150 ms apart give a count of 2 when the runnable fires
        // 200 ms after the first tap, so only onTabDoubleClick runs. Three or more taps in the
        // window fire neither callback. mItemClickListener must be set before a click lands.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                if (clickCount == 1) {
                    mItemClickListener.onTabClick(view);
                } else if (clickCount == 2) {
                    mItemClickListener.onTabDoubleClick(view);
                }
                clickCount = 0;
            }
        }, 200);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRightTopViewHolder != null) {
            mRightTopViewHolder.onDetachedFromWindow();
        }
    }

    @Override
    public void onGuideStateChanged(boolean guideOpen) {
        // The guide holder is not told about the guide state. Only the other three parts react,
        // for example by fading out.
        mBottomViewHolder.onGuideStateChanged(guideOpen);
        mRightTopViewHolder.onGuideStateChanged(guideOpen);
        mCenterViewHolder.onGuideStateChanged(guideOpen);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        log("onTabItemWidthChanged tabItemWidth:" + getMeasuredWidth() + "；" + w + "；" + oldw + "；" + h + "；" + oldh);
        // Width changes make the right-top holder rebind its current model. This also means init()
        // must run before the first layout pass.
        mRightTopViewHolder.onTabItemWidthChanged();
    }

    @Override
    public ViewGroup getContainer() {
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                canPerformClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the view's bounds are consumed here without the slop check and
                // without the base class, so canPerformClick keeps whatever value it had.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                    return true;
                }

                float deltaY = Math.abs(downY - event.getY());
                float deltaX = Math.abs(downX - event.getX());
                if (deltaY >= TOUCH_SLOP || deltaX >= TOUCH_SLOP) {
                    canPerformClick = false;
                    // End the press too, or the base class still clicks on ACTION_UP.
                    cancelLongPress();
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // performClick reaches onClick through the listener set in init. Returning here
                // keeps ACTION_UP from the base class, so the tap is delivered once. When the
                // click was cancelled, control falls through to super.onTouchEvent.
                if (canPerformClick) {
                    return performClick();
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Public hook for outside code that has consumed a gesture. ACTION_DOWN and ACTION_MOVE are
     * ignored, so only a finished or cancelled sequence blocks the pending click.
     */
    public void onTouchEventConsumed(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (MotionEvent.ACTION_UP == action
                || MotionEvent.ACTION_CANCEL == action) {
            // 点击事件序列已被消费
            mShouldInterceptClickEvent = true;
        }
    }

    @Override
    public View getTabItemView() {
        return this;
    }

    @Override
    public void setOnItemClickListener(OnTabItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    @Override
    public void playTabSliderAnimation() {

    }

    @Override
    public void setTabSelected(boolean tabSelected) {
        isTabSelected = tabSelected;
    }

    private void log(String msg) {
    }

    @Override
    public boolean updateView(TabStyleModel inTabStyleModel) {
        // 校验右上角、中部、底部及引导model
        boolean modelValid = false;
        // A null model or a null center fails at once. A null rightTop or a null bottom leaves its
        // part valid, and every part must pass before modelValid can become true.
        if (inTabStyleModel != null && inTabStyleModel.center != null) {
            boolean rightTopValid = true;
            if (inTabStyleModel.rightTop != null) {
                if (TextUtils.equals("bubbleText", null) || TextUtils.equals("bubbleNumber", null)) {
                    if (!TextUtils.isEmpty(null)) {
                        throw null;
                    }
                    rightTopValid = false;
                } else if (TextUtils.equals("redicon", null)) {
                    rightTopValid = true;
                } else {
                    if (!TextUtils.equals("carousel", null)) {
                        TextUtils.equals("img", null);
                    }
                    rightTopValid = false;
                }
            }
            if (rightTopValid) {
                CenterModel centerModel = inTabStyleModel.center;
                boolean centerValid;
                if (TextUtils.isEmpty(null)) {
                    if (TextUtils.equals("title", centerModel.type)) {
                        if (!TextUtils.isEmpty(null)) {
                            throw null;
                        }
                        centerValid = false;
                    } else if (TextUtils.equals("normalIcon", centerModel.type)) {
                        if (!TextUtils.isEmpty(null)) {
                            throw null;
                        }
                        centerValid = false;
                    } else if (TextUtils.equals("bigIcon", centerModel.type)) {
                        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
                            throw null;
                        }
                        centerValid = false;
                    } else if (TextUtils.equals("lottie", centerModel.type)) {
                        centerValid = !TextUtils.isEmpty(null) && !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                    } else {
                        TextUtils.equals("carousel", centerModel.type);
                        centerValid = false;
                    }
                } else {
                    centerValid = true;
                }
                if (centerValid) {
                    boolean bottomValid = true;
                    if (inTabStyleModel.bottom != null) {
                        TextUtils.equals("line", null);
                        bottomValid = TextUtils.equals("text", null) && !TextUtils.isEmpty(null);
                    }
                    if (bottomValid) {
                        GuideModel guideModel = inTabStyleModel.guide;
                        // The guide passes when it is absent or of type "lottie". A guide with
                        // type "img", for example, makes updateView return false.
                        modelValid = guideModel == null || "lottie".equals(guideModel.type);
                    }
                }
            }
        }
        // An invalid model leaves all four holders untouched, so the tab keeps showing what it
        // had.
        if (!modelValid) {
            log("#updateView invalidModel:" + inTabStyleModel);
            return false;
        }

        log("updateView InModel:" + inTabStyleModel);
        boolean updated = false;
        // Each tryUpdateModel call comes before the || operand, so every holder updates even after
        // an earlier one returned true. With the operands swapped, the later holders would be
        // skipped.
        updated = mRightTopViewHolder.tryUpdateModel(inTabStyleModel.rightTop) || updated;
        updated = mCenterViewHolder.tryUpdateModel(inTabStyleModel.center) || updated;
        updated = mBottomViewHolder.tryUpdateModel(inTabStyleModel.bottom) || updated;
        updated = mGuideViewHolder.tryUpdateModel(inTabStyleModel.guide) || updated;
        return updated;
    }

    /**
     * Must be set before init(), which passes it as the right-top holder's tabName.
     */
    private String tabId;

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
