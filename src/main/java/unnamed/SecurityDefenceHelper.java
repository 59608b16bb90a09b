/*
 * Static pass-throughs to the security SDK's singleton service, fetched again on every call. They
 * cover its life cycle (init, prepare, release), GPS and order info, app state, motion-sensor
 * readings, audio and ASR samples, and ASR results.
 */
package unnamed;

import android.hardware.Sensor;

import com.sophon.securitydefence.bean.GpsInfo;
import com.sophon.securitydefence.bean.OrderInfo;
import com.sophon.securitydefence.service.SecurityDefenceConfig;
import com.sophon.securitydefence.service.SecurityDefenceService;

import org.json.JSONObject;

/**
 * The app's calls into the security SDK.
 */
public final class SecurityDefenceHelper {

    private SecurityDefenceHelper() {
    }

    private static SecurityDefenceService service() {
        return SecurityDefenceService.getInstance();
    }

    public static void initSdk(SecurityDefenceConfig config) {
        service().init(config);
    }

    public static void prepare() {
        service().prepare();
    }

    public static void release() {
        service().release();
    }

    public static void putGpsInfo(GpsInfo gpsInfo) {
        service().putGpsInfo(gpsInfo);
    }

    public static void putOrderInfo(OrderInfo orderInfo, long ts) {
        service().putOrderInfo(orderInfo, ts);
    }

    /**
     * state 1: the app went to the background, 2: it came to the foreground.
     */
    public static void sendAppState(int state, String extra) {
        service().sendAppState(state, extra);
    }

    public static void addAccelerometerData(float[] values, long ts) {
        // Each sensor method tags its readings with the matching android.hardware.Sensor type
        // constant. The service can then tell accelerometer, gyroscope and magnetometer data apart
        // in one shared call.
        service().addSensorData(Sensor.TYPE_ACCELEROMETER, values, ts);
    }

    public static void addGyroscopeData(float[] values, long ts) {
        service().addSensorData(Sensor.TYPE_GYROSCOPE, values, ts);
    }

    public static void addMagnetometerData(float[] values, long ts) {
        service().addSensorData(Sensor.TYPE_MAGNETIC_FIELD, values, ts);
    }

    public static void putAudioSample(byte[] data, int length, long startTs, long endTs, int segmentIndex) {
        // Passes the byte buffer with a separate length, the segment's start and end timestamps
        // and its index, all unchanged, to the service.
        service().putAudioSample(data, length, startTs, endTs, segmentIndex);
    }

    public static void putAsrSample(byte[] data, int length, long startTs, long endTs, int segmentIndex,
                                    String sampleId, JSONObject extra) {
        // ASR samples carry the same fields plus a sample id and an extra JSON object.
        // handleAsrResult then hands over a data id with its recognised text and a timestamp.
        service().putAsrSample(data, length, startTs, endTs, segmentIndex, sampleId, extra);
    }

    public static void handleAsrResult(String dataId, String result, long ts) {
        service().handleAsrResult(dataId, result, ts);
    }
}
