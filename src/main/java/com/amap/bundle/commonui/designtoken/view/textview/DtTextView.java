/*
 * A TextView that owns one ThemeProxy for its whole life, created with the view and handed out by
 * proxy(). The shorter constructors chain down to the three-argument one, so the proxy exists
 * whichever constructor is used.
 */
package com.amap.bundle.commonui.designtoken.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ThemeProxy;

/**
 * TextView that follows the design-token theme through its ThemeProxy.
 */
public class DtTextView extends TextView {
    private final ThemeProxy themeProxy = new ThemeProxy();

    public DtTextView(Context context) {
        // A null attribute set and a zero default style attribute mean no XML attributes and no
        // default style.
        this(context, null);
    }

    public DtTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeProxy proxy() {
        return themeProxy;
    }
}
