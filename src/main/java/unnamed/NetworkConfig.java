package unnamed;

/**
 * Settings of the network layer.
 */
public final class NetworkConfig {
    /** Whether a failed body read is reported through ErrorReporter. */
    public static boolean reportExceptions = true;

    /** Stack-trace lines that a report keeps. */
    public static int maxStackTraceLines = 10;
}
