package unnamed;

import android.text.TextUtils;

import com.dtf.face.config.CustomUIConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom UI texts per (type, bizState), built from the error reason of the state and kept until
 * reset, which a new verification or wish config triggers.
 */
public class UiConfigManager {
    private static final Map<String, CustomUIConfig> CONFIGS = new HashMap<>();

    public static synchronized void reset() {
        CONFIGS.clear();
    }

    public static synchronized CustomUIConfig getCustomUIConfig(int type, String bizState) {
        String key = type + "|" + bizState;
        CustomUIConfig config = CONFIGS.get(key);
        if (config == null) {
            String errMsg = TextUtils.isEmpty(bizState) ? null : FaceVerifyConfig.getInstance().getErrorReason(bizState);
            config = new CustomUIConfig(type, errMsg);
            CONFIGS.put(key, config);
        }
        return config;
    }
}
