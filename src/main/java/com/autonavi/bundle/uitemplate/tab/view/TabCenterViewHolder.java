package com.autonavi.bundle.uitemplate.tab.view;

import com.amap.api.services.a.q6;

import java.util.Objects;

/**
 * Center part of a tab item.
 */
public final class TabCenterViewHolder extends TabItemViewHolder<q6> {

    public TabCenterViewHolder(ITabItemParent parent) {
        super(parent);
    }

    @Override
    public boolean isModelChanged(q6 inModel) {
        return inModel == null || !Objects.equals(model, inModel);
    }

    @Override
    public boolean updateModel(q6 inModel) {
        return true;
    }
}
