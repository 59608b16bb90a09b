package unnamed;

/**
 * The host's sensor sampling settings.
 */
public interface SensorConfig {

    /**
     * The sensors' sampling period in microseconds, or a SensorManager.SENSOR_DELAY_* value.
     */
    int getSamplingPeriodUs();
}
