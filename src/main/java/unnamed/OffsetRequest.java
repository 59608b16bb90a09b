package unnamed;

/**
 * What TimeTracker needs to compute an offset from.
 */
public interface OffsetRequest {
}
