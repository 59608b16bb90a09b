/*
 * Contract for one tab item view. It covers the selected flag, applying and reading back a
 * TabStyleModel, the item's root view, and a listener that gets single and double taps as separate
 * callbacks.
 */
package com.autonavi.bundle.uitemplate.tab.view;

import android.view.View;

import com.amap.api.services.a.TabStyleModel;

public interface ITabItemLayout {

    boolean isDefaultTheme();

    void init();

    void setTabSelected(boolean selected);

    boolean isTabSelected();

    boolean updateView(TabStyleModel tabStyleModel);

    TabStyleModel getShowedTabStyleModel();

    void playTabSliderAnimation();

    OnTabItemClickListener getOnItemClickListener();

    View getTabItemView();

    void setOnItemClickListener(OnTabItemClickListener clickListener);


    interface OnTabItemClickListener {
        void onTabClick(View tabItemView);

        void onTabDoubleClick(View tabItemView);
    }
}
