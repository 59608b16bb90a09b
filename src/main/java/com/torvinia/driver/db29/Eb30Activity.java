/*
 * Displays one fixed screen by setting a single layout resource as the content view once the
 * activity is created.
 */
package com.torvinia.driver.db29;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class Eb30Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_db29_activity_eb30);
    }
}
