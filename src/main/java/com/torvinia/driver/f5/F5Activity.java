/*
 * Shows a static screen: after the base activity initializes, onCreate sets one fixed layout
 * resource as its content.
 */
package com.torvinia.driver.f5;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class F5Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_f5_activity_f5);
    }
}
