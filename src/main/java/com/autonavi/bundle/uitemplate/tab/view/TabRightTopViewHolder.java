/*
 * Manages the right-top part of a tab item and listens for badge broadcasts while the item is
 * attached. onAttachedToWindow registers one receiver with the app's LocalBroadcastManager, and
 * onDetachedFromWindow unregisters it and drops it. The receiver maps this holder's tabName to a
 * business id and compares it with the intent's bizId extra. Model updates and width changes both
 * go through bindModel, so a resize rebinds the stored model.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.services.a.RightTopModel;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.sharetrip.solution.R;

import java.util.Objects;

public final class TabRightTopViewHolder extends TabItemViewHolder {
    public static final int DEFAULT_INDEX = 0;

    static {
        DimensionUtils.dipToPixel(10.0F);
        DimensionUtils.dipToPixel(12.0F);
    }

    public final String tabName;
    public BroadcastReceiver badgeReceiver;

    public TabRightTopViewHolder(ITabItemParent parent, String tabName) {
        super(parent);
        this.tabName = tabName;

        // 初始化view
        initAnchorView();
    }

    @Override
    public boolean isModelChanged(Object inRightTopModel) {
        RightTopModel rightTopModel = (RightTopModel) inRightTopModel;
        // A null incoming model always counts as a change. Otherwise a change is reported when the
        // stored model differs by equals.
        if (rightTopModel == null) {
            return true;
        }
        boolean isStyleChanged = "bubbleText".equals(null) || "bubbleNumber".equals(null)
                || "redicon".equals(null) || "carousel".equals(null);
        return isStyleChanged || !Objects.equals(model, rightTopModel);
    }

    @Override
    public boolean updateModel(Object newModel) {
        return bindModel((RightTopModel) newModel);
    }

    public void registerBadgeReceiver() {
        // A non-null badgeReceiver marks that registration already happened, so repeated attaches
        // do not register a second receiver.
        if (badgeReceiver != null) {
            return;
        }
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent == null) {
                    return;
                }
                // The "display" extra defaults to true when the intent does not carry it.
                String bizId = intent.getStringExtra("bizId");
                boolean dialogFlag = intent.getBooleanExtra("display", true);
                // 当前tab对应的业务id
                String tabBizId = null;
                // The empty check keeps a null tabName out of the String switch, which would throw
                // on null. For example, "Mine" maps to "mine", while any unlisted name leaves
                // tabBizId null.
                if (!TextUtils.isEmpty(tabName)) {
                    switch (tabName) {
                        case "Nearby":
                            tabBizId = "nearby_tab";
                            break;
                        case "Message":
                            tabBizId = "messagetab";
                            break;
                        case "Mine":
                            tabBizId = "mine";
                            break;
                        case "Taxi":
                            tabBizId = "taxi_tab";
                            break;
                        default:
                            break;
                    }
                }
                // TextUtils.equals treats two nulls as equal, so for an unmapped tab, an intent
                // without a bizId extra matches.
                if (TextUtils.equals(bizId, tabBizId)) {
                }
            }
        };
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Register and unregister both take the instance from the application context, so they
        // reach the same LocalBroadcastManager whatever context the holder has.
        LocalBroadcastManager localManager =
                LocalBroadcastManager.getInstance(context.getApplicationContext());
        localManager.registerReceiver(badgeReceiver,
                new IntentFilter("com.autonavi.minimap.action.BADGE_SYSTEM_DISPLAY"));
    }

    public void unregisterBadgeReceiver() {
        // Without a receiver there is nothing to unregister, so a detach without a prior attach is
        // a no-op.
        if (badgeReceiver == null) {
            return;
        }

        Context context = getContext();
        if (context != null) {
            try {
                LocalBroadcastManager localManager =
                        LocalBroadcastManager.getInstance(context.getApplicationContext());
                localManager.unregisterReceiver(badgeReceiver);
            } catch (Exception e) {
                // ignore no register exception
            }
        }
        // Cleared even when the context is null or unregistering failed, so the next attach builds
        // and registers a new receiver.
        badgeReceiver = null;
    }

    @Override
    public void onAttachedToWindow() {
        registerBadgeReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterBadgeReceiver();
    }

    @Override
    public void onGuideStateChanged(boolean guideOpen) {
    }

    @Override
    public void onTabItemWidthChanged() {
        // Called from the parent's onSizeChanged to redraw the stored model at the new width. The
        // stored model may be null.
        bindModel((RightTopModel) model);
    }

    public void initAnchorView() {
        parent.getContainer().findViewById(R.id.right_top_position_anchor);
    }

    /**
     * Shared by updateModel and width changes. With neither a stored nor an incoming model, it
     * returns true, which tryUpdateModel receives as the update result.
     */
    public boolean bindModel(RightTopModel rightTopModel) {
        if (model != null) {
            RightTopModel last = (RightTopModel) model;
            throw null;
        }
        if (rightTopModel != null) {
            throw null;
        }
        return true;
    }
}
