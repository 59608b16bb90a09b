package com.autonavi.bundle.uitemplate.tab.view;

import android.view.ViewGroup;

/**
 * The tab item seen by its view holders: the container their views live in, and the guide state
 * that the guide part reports to the other parts.
 */
public interface ITabItemParent {

    ViewGroup getContainer();

    void onGuideStateChanged(boolean guideOpen);
}
