package unnamed;

/**
 * Receives the wake-word engine's events as JSON: {"event", "resultCode", "result"}.
 */
public interface ResultSink {
    void callback(String result);
}
