/*
 * Lazily created singleton that, between start() and stop(), receives linear-acceleration samples
 * and computes their magnitude. It compares that with a threshold read from shared preferences on
 * every sample and tells registered listeners about every sample and, separately, about each
 * switch between moving and still. getInstance needs GlobalData's context to be available on its
 * first call, because the sensor manager is fetched then.
 */
package com.brilanex.app_sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.GlobalData;

import java.util.HashSet;

public class MotionDetector implements SensorEventListener {

    /**
     * Callbacks have empty bodies, so subclasses override only the one they need.
     */
    public static class Listener {

        public void onMotionDetected(SensorEvent sensorEvent, float value, boolean isMovement) {

        }

        public void onMotionChanged(SensorEvent sensorEvent, float value, boolean isMovement) {
        }
    }

    private SensorManager sensorMan;
    private Sensor accelerometer;
    private static MotionDetector mInstance;
    protected final String TAG = getClass().getSimpleName();
    private boolean mIsMoving = false;
    /**
     * A set, so adding the same listener twice registers it once; the order in which listeners are
     * notified is not fixed.
     */
    private HashSet<Listener> mListeners = new HashSet<Listener>();


    /**
     * The first call builds the instance and runs init once; later calls return the same object.
     */
    public static MotionDetector getInstance() {
        if (mInstance == null) {
            mInstance = new MotionDetector();
            mInstance.init();
        }
        return mInstance;
    }

    private MotionDetector() {
    }

    private void init() {
        sensorMan = (SensorManager) GlobalData.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public boolean isMoving() {
        return mIsMoving;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            // Magnitude of the acceleration vector, for example x = 1, y = 2, z = 2 gives 3, which
            // is above the default threshold of 2 and counts as movement.
            float total = (float) Math.sqrt(x * x + y * y + z * z);
            Context context = ScannerPreferences.getInstance().context;
            float threshold = 2.f;

            try {
                // The threshold is stored as a string; if it cannot be read or parsed, the default
                // 2 is used for this sample and written back so later samples parse it.
                threshold = Float.parseFloat(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("motion_detection_threshold", String.valueOf(threshold)));
            } catch (Exception exception) {
                context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit()
                        .putString("motion_detection_threshold", String.valueOf(threshold)).apply();
            }

            boolean isMovement = total > threshold;
            // Computed before mIsMoving is overwritten, since the comparison needs the previous
            // state.
            boolean changedValue = isMovement != mIsMoving;

            mIsMoving = isMovement;

            for (Listener listener : mListeners) {
                listener.onMotionDetected(sensorEvent, total, mIsMoving);
                if (changedValue) {
                    listener.onMotionChanged(sensorEvent, total, mIsMoving);
                }
            }
        }
    }

    /**
     * Resets to still before registering, so the first sample above the threshold after start()
     * also fires onMotionChanged.
     */
    public void start() {
        mIsMoving = false;
        sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorMan.unregisterListener(this);
        mIsMoving = false;
    }
}
