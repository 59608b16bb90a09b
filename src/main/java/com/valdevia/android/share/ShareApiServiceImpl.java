/*
 * Registered as the singleton IShareApiService, it hands out DingTalk share handlers.
 */
package com.valdevia.android.share;

import android.app.Activity;

import com.valdevia.android.share.api.IDDShareService;
import com.valdevia.android.share.api.IShareApiService;
import com.valdevia.router.interfaces.annotation.RouterService;

import unnamed.BaseService;
import unnamed.ServiceContext;

/**
 * The share service: a DingTalk share service for each screen that DingTalk opens.
 */
@RouterService(interfaces = {IShareApiService.class}, singleton = true)
public class ShareApiServiceImpl extends BaseService implements IShareApiService {

    public ShareApiServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public IDDShareService getDDShareService(Activity activity) {
        // Each call makes a new handler, because each one keeps its own activity, event and
        // response; the activity argument is not used.
        return new DDShareServiceImpl();
    }
}
