package com.autonavi.bundle.uitemplate.tab.view;

import com.autonavi.bundle.uitemplate.tab.model.GuideModel;

import java.util.Objects;

/**
 * Guide part of a tab item. It keeps its own copy of the guide model, so a caller changing its
 * model afterwards is seen as a change on the next update.
 */
public final class TabGuideViewHolder extends TabItemViewHolder<GuideModel> {

    public TabGuideViewHolder(ITabItemParent parent) {
        super(parent);
    }

    @Override
    public boolean isModelChanged(GuideModel inModel) {
        return !Objects.equals(model, inModel);
    }

    @Override
    public boolean updateModel(GuideModel inModel) {
        return true;
    }

    @Override
    public boolean tryUpdateModel(GuideModel inModel) {
        if (!super.tryUpdateModel(inModel)) {
            return false;
        }
        model = inModel == null ? null : inModel.clone();
        return true;
    }
}
