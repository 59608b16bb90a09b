/*
 * Displays one fixed screen by setting a single layout resource as the content view once the
 * activity is created.
 */
package com.torvinia.driver.l11;

import android.app.Activity;
import android.os.Bundle;

import com.torvinia.driver.R;

public class M12Activity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.blm_com_torvinia_driver_l11_activity_m12);
    }
}
