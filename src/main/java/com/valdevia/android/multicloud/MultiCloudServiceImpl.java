/*
 * Reads the settings asset once, in the constructor, and keeps the default domain and the apis
 * object. A missing asset, bad JSON, or a missing "domain" or "apis" fails construction with
 * IllegalStateException. Each lookup finds the key's entry and then reads the domain override from
 * the APP_Cloud_Config store, so a changed override applies on the next call without a restart.
 */
package com.valdevia.android.multicloud;

import android.text.TextUtils;

import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;
import com.valdevia.android.multicloud.api.IMultiCloudService;
import com.valdevia.android.multicloud.api.bean.ApiRequestConfig;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseService;
import unnamed.ServiceContext;
import unnamed.ServiceLocator;

/**
 * Cloud API configs from the asset "multicloud_api.json": a "domain" and, under "apis", each
 * key's "path" and "host". The cloud config setting API_DOMAIN_KEY, when set, replaces the domain.
 */
@RouterService(interfaces = {IMultiCloudService.class}, singleton = true, priority = 1000)
public class MultiCloudServiceImpl extends BaseService implements IMultiCloudService {

    public static final String API_DOMAIN_KEY = "api_domain";
    private static final String SETTINGS = "multicloud_api.json";

    private final String mDomain;
    private final JSONObject mApis;

    public MultiCloudServiceImpl(ServiceContext context) {
        super(context);
        try (InputStream in = context.getContext().getAssets().open(SETTINGS)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the asset in 4 KB pieces until read returns -1 at the end.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            JSONObject settings = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            mDomain = settings.getString("domain");
            mApis = settings.getJSONObject("apis");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad " + SETTINGS, e);
        }
    }

    @Override
    public ApiRequestConfig getApiRequestConfigByKey(String key) {
        // optJSONObject gives null for an unknown key or a value that is not an object, and the
        // method then returns null.
        JSONObject api = mApis.optJSONObject(key);
        if (api == null) {
            return null;
        }
        // The override is read fresh on every call; a null default means no override is set.
        String domain = ServiceLocator.get(ILocalStorageService.class)
                .get(SharePreferenceName.APP_Cloud_Config.toString())
                .getString(API_DOMAIN_KEY, null);
        // An unset or empty override falls back to the asset's domain; for example, an override of
        // "" uses mDomain.
        if (TextUtils.isEmpty(domain)) {
            domain = mDomain;
        }
        // optString gives "" when path or host is absent, so an entry without "host" yields an
        // empty host, not null.
        return new ApiRequestConfig(domain, api.optString("path"), api.optString("host"));
    }
}
