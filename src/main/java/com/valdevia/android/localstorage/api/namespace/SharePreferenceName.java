package com.valdevia.android.localstorage.api.namespace;

/**
 * Names of the app's stores; toString() gives the file name.
 */
public enum SharePreferenceName {
    APP_Cloud_Config,
    SharedPreferences
}
