package com.autonavi.bundle.uitemplate.tab.view;

import android.view.View;

import com.amap.api.services.a.l00;

public interface ITabItemLayout {

    boolean isDefaultTheme();

    void init();

    void setTabSelected(boolean selected);

    boolean isTabSelected();

    /**
     * Returns true only when the given style model was accepted and changed what the tab shows.
     */
    boolean updateView(l00 tabStyleModel);

    l00 getShowedTabStyleModel();

    void playTabSliderAnimation();

    OnTabItemClickListener getOnItemClickListener();

    View getTabItemView();

    void setOnItemClickListener(OnTabItemClickListener clickListener);


    interface OnTabItemClickListener {
        void onTabClick(View tabItemView);

        void onTabDoubleClick(View tabItemView);
    }
}
