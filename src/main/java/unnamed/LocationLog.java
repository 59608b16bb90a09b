package unnamed;

/**
 * Location log display.
 */
public final class LocationLog {
    private LocationLog() {
    }

    /**
     * Told when the user turns the GPS filter of the location log on or off.
     */
    public interface LocationLogListener {
        void onFilterGpsChanged(boolean filterGps);
    }
}
