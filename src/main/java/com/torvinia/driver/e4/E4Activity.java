/*
 * Displays one fixed screen: after the base activity initializes, onCreate sets a single layout
 * resource as its content.
 */
package com.torvinia.driver.e4;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class E4Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_e4_activity_e4);
    }
}
