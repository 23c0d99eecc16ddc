/*
 * Lazily created singleton that, while registered between onResume and onPause, sorts each
 * accelerometer reading's x and y into a screen rotation of 0, 90, 180 or 270 degrees and keeps
 * the latest one for getOrientation. Readings that fit none of the four bands leave the previous
 * value, and the constructor needs GlobalData's context.
 */
package com.brilanex.app_sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brilanex.app_sdk.data.GlobalData;

public class SensorOrientationChecker {
    public final String TAG = this.getClass().getSimpleName();

    private static SensorOrientationChecker mInstance;

    private SensorManager mSensorManager;

    public static SensorOrientationChecker getInstance() {
        if (mInstance == null) {
            mInstance = new SensorOrientationChecker();
        }

        return mInstance;
    }

    /**
     * Starts at 0 and is written only by the inner listener; it keeps its last value after
     * onPause.
     */
    int mOrientation = 0;

    private SensorOrientationChecker() {
        mSensorManager = (SensorManager) GlobalData.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public class Listener implements SensorEventListener {
        private Listener() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];

            // The bands use ±5 m/s²: gravity mostly along +y gives 0, and x = -8, y = 1 gives 90.
            // A tilted reading such as x = 4, y = 4 matches no branch and keeps the old value.
            if (x < 5 && x > -5 && y > 5) {
                mOrientation = 0;
            } else if (x < -5 && y < 5 && y > -5) {
                mOrientation = 90;
            } else if (x < 5 && x > -5 && y < -5) {
                mOrientation = 180;
            } else if (x > 5 && y < 5 && y > -5) {
                mOrientation = 270;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * One listener instance is kept so that onPause unregisters the same object onResume
     * registered.
     */
    private SensorEventListener mSensorEventListener = new Listener();

    public void onPause() {
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    public void onResume() {
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public int getOrientation() {
        return mOrientation;
    }
}
