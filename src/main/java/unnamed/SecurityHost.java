package unnamed;

/**
 * What the app hands SecurityManager at init: the driver, the device, the recorder, the data
 * reporter, the sensor and config settings, and where events go.
 */
public interface SecurityHost {
    UserInfo getUserInfo();

    DeviceInfo getDeviceInfo();

    AudioRecorder getAudioRecorder();

    DataReporter getDataReporter();

    SensorConfig getSensorConfig();

    /**
     * May return null; SecurityConfig's defaults are used then.
     */
    ConfigInfo getConfigInfo();

    /**
     * May return null; events and logs are dropped then.
     */
    EventPoster getEventPoster();
}
