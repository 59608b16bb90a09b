/*
 * Shows a static screen: onCreate first lets the base activity initialize, then inflates one fixed
 * layout as content.
 */
package com.torvinia.driver.l11;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class N13Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_l11_activity_n13);
    }
}
