package com.pelnotra.musicana.pro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Simple ShakeDetector that can be used to detect a shake movement on a device.
 * </br>
 * Use within an activity or fragment by calling:
 * <pre>
 * <code>
 * // Obtain a reference to the system's sensor manager.
 *       final SensorManager sensorManager = (SensorManager) getSystemService(Context
 * .SENSOR_SERVICE);
 *
 *       // Get a reference to the default accelerometer
 *       final Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
 *       final Sensor proxySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
 *
 *       // initialize the shake detector with the accelerometer and get notified about shake
 * events via it's callback
 *       final ShakeDetector mShakeDetector = new ShakeDetector();
 *       mShakeDetector.setOnShakeListener(this);
 *       sensorManager.registerListener(mShakeDetector, accel, SensorManager.SENSOR_DELAY_UI);
 *       sensorManager.registerListener(mShakeDetector, proxySensor, SensorManager
 * .SENSOR_DELAY_UI);
 * </code>
 * </pre>
 * </br>
 * When done listening, unregister your listener as follows:
 * <pre>
 * <code>
 *        mShakeDetector.setOnShakeListener(null);
 *        sensorManager.unregisterListener(mShakeDetector);
 * </code>
 * </pre>
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * Shake threshold in multiples of g. A device at rest reads about 1g, so a shake must push the
     * combined acceleration above 2.7g, about 26.5 m/s².
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * Minimum gap between two counted shakes; faster readings above the threshold are dropped.
     */
    private static final int SHAKE_SLOP_TIME_MS = 500;
    /**
     * A gap longer than this between counted shakes starts the count again from 1.
     */
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // With no listener set, accelerometer events are skipped entirely, so the shake count and
        // timestamp do not advance while detached.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && mListener != null) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity puts each axis in g units so it can be compared against
            // the unit-free threshold.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = Double.valueOf(Math.sqrt((gX * gX + gY * gY + gZ * gZ))).floatValue();

            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                // mShakeTimestamp starts at 0, so the first shake passes both checks below and is
                // reported with count 1.
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    // The timestamp is not updated here. Continuous shaking is therefore still
                    // counted once every 500 ms, measured from the last counted shake.
                    return;
                }

                // reset the shake count after 3 seconds of no shakes
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    // A gap of 500 to 3000 ms keeps the count growing, so onShake receives 2, 3
                    // and so on.
                    mShakeCount = 0;
                }

                mShakeTimestamp = now;
                mShakeCount++;

                mListener.onShake(mShakeCount);
            }
        }

        // Proximity events reach the listener unfiltered. Both sensors must be registered on this
        // same detector for both callbacks to fire.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && mListener != null) {
            mListener.onHover(event);
        }

    }

    /**
     * OnShakeListener that allows you to pass your own ShakeListener
     */
    public interface OnShakeListener {
        void onHover(SensorEvent sensorEvent);

        void onShake(int count);
    }
}
