package unnamed;

import java.util.Map;

/**
 * Where SecurityManager's status events and log lines go.
 */
public interface EventPoster {
    void postEvent(Map<String, String> data);

    void log(String message);
}
