package com.amap.api.services.a;

import com.autonavi.bundle.uitemplate.tab.model.GuideModel;

/**
 * Style model of one tab item: its right top, center, bottom and guide parts.
 */
public class TabStyleModel {
    public RightTopModel rightTop;
    public CenterModel center;
    public BottomModel bottom;
    public GuideModel guide;

    @Override
    public String toString() {
        return "TabStyleModel{rightTop=" + rightTop + ", center=" + center + ", bottom=" + bottom + ", guide=" + guide + '}';
    }
}
