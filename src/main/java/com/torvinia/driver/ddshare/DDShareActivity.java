/*
 * Delegates a share screen to a share service fetched from the service locator; onCreate must run
 * first, since finish, onReq and onResp all forward to that service.
 */
package com.torvinia.driver.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.valdevia.android.share.api.IDDShareService;
import com.valdevia.android.share.api.IShareApiService;
import com.valdevia.android.share.api.callback.IDdApiEvent;

import unnamed.ServiceLocator;

public class DDShareActivity extends Activity implements IDdApiEvent {

	public IDDShareService ddShareService;
	@Override

	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		ddShareService = ((IShareApiService) ServiceLocator.getService(IShareApiService.class)).getDDShareService(this);
		ddShareService.onCreate(bundle, this, this);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		// Returning false keeps the options panel menu from being shown for this activity.
		return false;
	}

	@Override
	public void finish() {
		// The service's finish hook runs before the activity itself finishes.
		ddShareService.finish(this);
		super.finish();
	}

	
	@Override
	public void onReq(Activity activity) {
		ddShareService.onReq(activity);
	}

	
	@Override
	public void onResp(Activity activity) {
		ddShareService.onResp(activity);
	}

}
