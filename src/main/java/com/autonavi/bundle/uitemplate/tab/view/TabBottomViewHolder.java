/*
 * Drives the bottom icon and name views of a tab item that it looks up in the parent's container.
 * A null model hides both views. While a guide is open, both views are faded out with alpha rather
 * than hidden, so the layout does not shift.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import android.view.View;

import androidx.annotation.Nullable;

import com.amap.api.services.a.BottomModel;
import com.amap.bundle.commonui.designtoken.view.textview.DtTextView;
import com.sharetrip.solution.R;

import java.util.Objects;

import unnamed.ThemeProxy;

public final class TabBottomViewHolder extends TabItemViewHolder {
    public View iconView;
    public DtTextView nameView;

    public TabBottomViewHolder(ITabItemParent parent) {
        super(parent);
        // initViews runs in the constructor, so the container must already hold tab_icon and
        // tab_name_v2; nameView is dereferenced right away.
        initViews();
    }

    @Override
    public boolean isModelChanged(Object model) {
        BottomModel inModel = (BottomModel) model;
        if (inModel == null) {
            // 传入model为null，作为有效变化return true
            return true;
        }

        boolean isStyleChanged = "line".equals(null)
                || "text".equals(null);
        // For a non-null model, a change is reported whenever the stored model differs by equals,
        // including the first bind when the stored model is null.
        return isStyleChanged || !Objects.equals(this.model, inModel);
    }

    @Override
    public boolean updateModel(@Nullable Object model) {
        BottomModel inModel = (BottomModel) model;
        if (inModel != null) {
            throw null;
        }
        hideViews();

        return true;
    }

    public void initViews() {
        iconView = parent.getContainer().findViewById(R.id.tab_icon);
        nameView = parent.getContainer().findViewById(R.id.tab_name_v2);

        // The listener reads the holder's current model when the theme changes, so it only acts
        // after a model has been stored.
        nameView.proxy().addOnThemeChangeListener(new ThemeProxy.OnThemeChangeListener() {
            @Override
            public void onThemeChange(String themeName, int mode) {
                Object currentModel = TabBottomViewHolder.this.model;
                if (currentModel != null) {
                    BottomModel bottomModel = (BottomModel) currentModel;
                    throw null;
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onGuideStateChanged(boolean guideOpen) {
        if (guideOpen) {
            iconView.setAlpha(0f);
            nameView.setAlpha(0f);
        } else {
            iconView.setAlpha(1f);
            nameView.setAlpha(1f);
        }
    }

    /**
     * Both views are null-checked, so this is harmless before initViews has found them. INVISIBLE
     * keeps their layout space. clearAnimation first stops any running animation on the icon,
     * which could otherwise keep drawing it.
     */
    public void hideViews() {
        if (nameView != null) {
            nameView.setVisibility(View.INVISIBLE);
        }
        if (iconView != null) {
            iconView.clearAnimation();
            iconView.setVisibility(View.INVISIBLE);
        }
    }
}
