/*
 * A RelativeLayout that owns one ThemeProxy for its whole life, created with the view and handed
 * out by proxy(). The shorter constructors chain down to the three-argument one, so the proxy
 * exists whichever constructor inflates or builds the layout.
 */
package com.amap.bundle.commonui.designtoken.view.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.ThemeProxy;

/**
 * RelativeLayout that follows the design-token theme through its ThemeProxy.
 */
public class DtRelativeLayout extends RelativeLayout {
    private final ThemeProxy themeProxy = new ThemeProxy();

    public DtRelativeLayout(Context context) {
        this(context, null);
    }

    public DtRelativeLayout(Context context, AttributeSet attrs) {
        // Zero as the default style attribute means no default style is taken from the theme.
        this(context, attrs, 0);
    }

    public DtRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeProxy proxy() {
        return themeProxy;
    }
}
