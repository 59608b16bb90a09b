/*
 * Displays one fixed screen by setting a single layout resource as the content view once the
 * activity is created.
 */
package com.torvinia.driver.j9;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class K10Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_j9_activity_k10);
    }
}
