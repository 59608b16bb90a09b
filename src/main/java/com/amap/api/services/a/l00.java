package com.amap.api.services.a;

import com.autonavi.bundle.uitemplate.tab.model.GuideModel;

/**
 * Style model of one tab item: a right top, b center, c bottom, d guide.
 */
public class l00 {
    public vs a;
    public q6 b;
    public r5 c;
    public GuideModel d;

    @Override
    public String toString() {
        return "TabStyleModel{rightTop=" + a + ", center=" + b + ", bottom=" + c + ", guide=" + d + '}';
    }
}
