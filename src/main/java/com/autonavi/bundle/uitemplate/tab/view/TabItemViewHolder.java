package com.autonavi.bundle.uitemplate.tab.view;

import android.content.Context;

/**
 * Base of the tab item parts: keeps the model shown and rebinds only when it changed.
 */
public abstract class TabItemViewHolder<T> implements ITabItemViewHolder<T> {
    public final ITabItemParent parent;
    public T model;

    public TabItemViewHolder(ITabItemParent parent) {
        this.parent = parent;
    }

    public Context getContext() {
        return parent.getContainer().getContext();
    }

    public abstract boolean isModelChanged(T model);

    /**
     * Binds the model to the views; this.model still holds the previous one during the call.
     */
    public abstract boolean updateModel(T model);

    @Override
    public T getModel() {
        return model;
    }

    @Override
    public boolean tryUpdateModel(T inModel) {
        if (!isModelChanged(inModel) || !updateModel(inModel)) {
            return false;
        }
        model = inModel;
        return true;
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onGuideStateChanged(boolean guideOpen) {
    }

    @Override
    public void onTabItemWidthChanged() {
    }
}
