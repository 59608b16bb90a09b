package com.valdevia.android.localstorage.api.interfaces;

public interface ILocalStorageService {

    /**
     * The store of that name, usually a SharePreferenceName's toString().
     */
    ILocalStorage get(String name);
}
