package unnamed;

/**
 * Told once when an operation ends, with its failure or null.
 */
public interface CompletedCallback {
    void onCompleted(Exception e);
}
