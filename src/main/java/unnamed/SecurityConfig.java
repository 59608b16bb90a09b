package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's security settings: the cloud switch for the security SDK, the memory gate on its
 * activation, and how long after an init a foreground return checks it again.
 */
public class SecurityConfig {
    public boolean cloudEnable;
    public boolean memoryControlEnable = true;
    public int memoryLimitMb = 200;
    public int mServiceCheckSeconds = 300;

    /**
     * Missing keys keep their defaults; text that is not a JSON object gives the defaults.
     */
    public static SecurityConfig fromJson(String json) {
        SecurityConfig config = new SecurityConfig();
        if (json == null) {
            return config;
        }
        try {
            JSONObject object = new JSONObject(json);
            config.cloudEnable = object.optBoolean("cloudEnable", config.cloudEnable);
            config.memoryControlEnable = object.optBoolean("memoryControlEnable", config.memoryControlEnable);
            config.memoryLimitMb = object.optInt("memoryLimitMb", config.memoryLimitMb);
            config.mServiceCheckSeconds = object.optInt("serviceCheckSeconds", config.mServiceCheckSeconds);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return config;
    }

    public boolean isCloudEnable() {
        return cloudEnable;
    }

    public boolean isMemoryControlEnable() {
        return memoryControlEnable;
    }
}
