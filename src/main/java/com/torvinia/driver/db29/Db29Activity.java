/*
 * Shows a static screen: after the base activity initializes, onCreate sets one fixed layout
 * resource as its content.
 */
package com.torvinia.driver.db29;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class Db29Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_db29_activity_db29);
    }
}
