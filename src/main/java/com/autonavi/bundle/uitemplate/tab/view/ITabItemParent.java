package com.autonavi.bundle.uitemplate.tab.view;

import android.view.ViewGroup;

/**
 * The tab item seen by its view holders: the container their views live in, and a change of the
 * guide state, which the tab item passes on to its other parts.
 */
public interface ITabItemParent {

    ViewGroup getContainer();

    void onGuideStateChanged(boolean guideOpen);
}
