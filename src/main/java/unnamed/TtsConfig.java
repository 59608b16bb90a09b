package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTS settings, from the cloud config's "tts" node: "engine" ("aliYun" for the cloud engine,
 * "xfYun" by default), "maxRetry" (retries of a failed cloud engine init, 3) and "speed" (1.0).
 */
public class TtsConfig {

    private String engine = "xfYun";
    private int maxRetry = 3;
    private double speed = 1.0;

    public static TtsConfig create() {
        return new TtsConfig();
    }

    /**
     * Members json lacks keep their values.
     */
    public void applyJson(JSONObject json) {
        engine = json.optString("engine", engine);
        maxRetry = json.optInt("maxRetry", maxRetry);
        speed = json.optDouble("speed", speed);
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    /**
     * The cloud engine runs when the config names it.
     */
    public boolean isAliTtsEnabled(HostApp host) {
        return "aliYun".equals(engine);
    }

    public String getInitParams() {
        try {
            return new JSONObject().put("speed", speed).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
