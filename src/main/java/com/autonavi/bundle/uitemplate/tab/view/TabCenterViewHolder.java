/*
 * The center part of a tab item, showing a CenterModel.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import com.amap.api.services.a.CenterModel;

import java.util.Objects;

/**
 * Center part of a tab item.
 */
public final class TabCenterViewHolder extends TabItemViewHolder<CenterModel> {

    public TabCenterViewHolder(ITabItemParent parent) {
        super(parent);
    }

    @Override
    public boolean isModelChanged(CenterModel inModel) {
        // CenterModel has no equals of its own, so this compares references: null, or any other
        // instance, counts as a change, even one with the same type.
        return inModel == null || !Objects.equals(model, inModel);
    }

    @Override
    public boolean updateModel(CenterModel inModel) {
        return true;
    }
}
