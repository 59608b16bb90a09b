package com.valdevia.android.multicloud.api;

import com.valdevia.android.multicloud.api.bean.ApiRequestConfig;

public interface IMultiCloudService {

    /**
     * The request config of the cloud API named key, or null for an unknown key.
     */
    ApiRequestConfig getApiRequestConfigByKey(String key);
}
