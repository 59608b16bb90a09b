package unnamed;

/**
 * What TimeTracker needs to compute a duration from.
 */
public interface DurationRequest {
}
