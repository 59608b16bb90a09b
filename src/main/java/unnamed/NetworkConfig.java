package unnamed;

/**
 * Settings of the network layer.
 */
public final class NetworkConfig {
    /** Whether a failed body read is reported through ErrorReporter. */
    public static boolean reportExceptions = true;

    /** A report keeps one stack-trace line more than this number. */
    public static int maxStackTraceLines = 10;
}
