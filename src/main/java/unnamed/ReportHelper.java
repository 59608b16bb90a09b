package unnamed;

import com.valdevia.android.alc.api.IAlcService;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a business event (page, action, message, code) to the app's log collection, under the
 * page's tag.
 */
public final class ReportHelper {

    private ReportHelper() {
    }

    public static void report(String page, String action, String msg, String code) {
        Map<String, String> log = new HashMap<>();
        log.put("action", action);
        log.put("msg", msg);
        log.put("code", code);
        ServiceLocator.get(IAlcService.class).addALCLog(page, log);
    }
}
