package unnamed;

/**
 * Host of the location log display.
 */
public final class LocationLogHost {
    private LocationLogHost() {
    }

    /**
     * The same listener as LocationLog.LocationLogListener, so one listener serves both float views.
     */
    public interface LocationLogListener extends LocationLog.LocationLogListener {
    }
}
