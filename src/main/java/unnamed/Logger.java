package unnamed;

import android.util.Log;

import com.valdevia.android.alc.api.IAlcService;

import java.util.HashMap;
import java.util.Map;

/**
 * Event log: each entry goes to logcat and to the app's log collection under its tag.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, int code, String msg) {
        Log.i(tag, code + " " + msg);
        Map<String, String> log = new HashMap<>();
        log.put("code", String.valueOf(code));
        log.put("msg", msg);
        ServiceLocator.get(IAlcService.class).addALCLog(tag, log);
    }
}
