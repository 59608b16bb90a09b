/*
 * Hands out a thin view over the SharedPreferences file named by the store name. The view keeps
 * that preferences object, so its reads and writes go straight to it. A new view is made on each
 * get, but views of the same name share one file.
 */
package com.valdevia.android.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdevia.android.localstorage.api.interfaces.ILocalStorage;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.router.interfaces.annotation.RouterService;

import unnamed.BaseService;
import unnamed.ServiceContext;

/**
 * Each store is the SharedPreferences file of its name.
 */
@RouterService(interfaces = {ILocalStorageService.class}, singleton = true, priority = 1000)
public class LocalStorageServiceImpl extends BaseService implements ILocalStorageService {

    public LocalStorageServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public ILocalStorage get(String name) {
        final SharedPreferences sp = mAppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return new ILocalStorage() {
            @Override
            public String getString(String key, String defValue) {
                return sp.getString(key, defValue);
            }

            @Override
            public void putString(String key, String value) {
                // apply saves in the background and returns at once; a read right after it already
                // sees the new value from memory.
                sp.edit().putString(key, value).apply();
            }
        };
    }
}
