/*
 * One shared SensorEventListener serves three motion sensors and routes each event by sensor type
 * to the host's SensorListener. That listener is kept in a volatile field, so events see the
 * latest one without locking. register and unregister are synchronized. register first
 * unregisters, then reads the sampling period from SecurityManager's SensorConfig.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer, gyroscope and magnetometer through SensorManager, at the host's
 * sampling period (SENSOR_DELAY_GAME without a SensorConfig), and hands each reading on.
 */
public class SensorHelper {

    public interface SensorListener {
        void onAccelerometer(float[] values);

        void onGyroscope(float[] values);

        void onMagnetometer(float[] values);
    }

    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD};

    private final SensorManager mSensorManager;
    private volatile SensorListener mListener;

    private final SensorEventListener mEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The field is read once into a local, so a concurrent unregister that sets it to null
            // can't strike between the check and the call.
            SensorListener listener = mListener;
            if (listener == null || event.sensor == null) {
                return;
            }
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    listener.onAccelerometer(event.values);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    listener.onGyroscope(event.values);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    listener.onMagnetometer(event.values);
                    break;
                // Other types are ignored; only the three in TYPES are ever registered.
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Replaces the listener of an earlier register; sensors the device lacks are skipped.
     */
    public synchronized void register(SensorListener listener) {
        if (mSensorManager == null) {
            return;
        }
        // Unregistering first stops a second register from stacking registrations or keeping an
        // old period.
        mSensorManager.unregisterListener(mEventListener);
        mListener = listener;
        SensorConfig sensorConfig = SecurityManager.getInstance().getSensorConfig();
        // The config value goes to registerListener as it is, either microseconds or a
        // SENSOR_DELAY_* constant.
        int period = sensorConfig != null ? sensorConfig.getSamplingPeriodUs() : SensorManager.SENSOR_DELAY_GAME;
        for (int type : TYPES) {
            Sensor sensor = mSensorManager.getDefaultSensor(type);
            if (sensor != null) {
                mSensorManager.registerListener(mEventListener, sensor, period);
            }
        }
    }

    public synchronized void unregister() {
        // The listener is cleared first, so events already queued are dropped by the null check.
        mListener = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mEventListener);
        }
    }
}
