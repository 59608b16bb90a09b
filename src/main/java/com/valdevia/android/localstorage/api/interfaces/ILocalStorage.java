/*
 * A named store of string values, read and written by key.
 */
package com.valdevia.android.localstorage.api.interfaces;

/**
 * One named key-value store.
 */
public interface ILocalStorage {

    String getString(String key, String defValue);

    void putString(String key, String value);
}
