/*
 * Shows a static screen: onCreate first lets the base activity initialize, then inflates one fixed
 * layout as content.
 */
package com.torvinia.driver.j9;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class L11Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_j9_activity_l11);
    }
}
