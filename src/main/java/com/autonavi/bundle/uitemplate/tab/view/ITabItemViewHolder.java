package com.autonavi.bundle.uitemplate.tab.view;

/**
 * One part of a tab item, showing a model of type T.
 */
public interface ITabItemViewHolder<T> {

    T getModel();

    /**
     * Returns true only when the model changed and the part now shows it.
     */
    boolean tryUpdateModel(T model);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onGuideStateChanged(boolean guideOpen);

    void onTabItemWidthChanged();
}
