package unnamed;

/**
 * Receives a speech credential request's answer: the parameter JSON for the engine, or null.
 */
public interface AuthCallback {
    void onResult(String result);
}
