/*
 * Turns accelerometer readings into shake callbacks. enable registers a freshly built listener
 * that samples at most every 100 ms, scores how fast x plus y changed, and calls onShake, which
 * forwards to the ShakeHandler, when the score passes a threshold. disable unregisters the current
 * listener and clears the field, so a second disable does nothing.
 */
package com.talderex.radio.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import priberix.log.NLog;

/**
 * the listener of shake event.
 *
 */

public class ShakeMonitor {

    private static final String TAG = "ShakeMonitor";

    public interface ShakeHandler {
        void onShake();
    }

    private Context context;
    private ShakeHandler handler;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;

    public ShakeMonitor(Context context, ShakeHandler handler) {
        this.context = context;
        this.handler = handler;
        sensorEventListener = null;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * enable the onShake event.
     */
    public void enable() {
        NLog.d(TAG, "shakeEnable");
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        makeSensorEventListener();
        sensorManager.registerListener(sensorEventListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }


    /**
     * disable the onShake event.
     */
    public void disable() {
        NLog.d(TAG, "shakeDisable");
        if (sensorEventListener != null) {
            sensorManager.unregisterListener(sensorEventListener);
            sensorEventListener = null;
        }
    }


    /**
     * called when shake.
     */
    public void onShake() {
        NLog.d(TAG, "onShake");
        handler.onShake();
    }

    /**
     * make listener of sensor event.
     */
    private void makeSensorEventListener() {
        NLog.d(TAG, "makeSensorEventListener");
        sensorEventListener = new SensorEventListener() {

            private static final int SHAKE_THRESHOLD = 1250;
            private long lastUpdate, lastShakeTime = 0;
            private float x, y, last_x = 0, last_y = 0;

            @Override
            public void onSensorChanged(SensorEvent event) {
                long curTime = System.currentTimeMillis();
                // lastUpdate starts at 0, so the first event always passes this check.
                if ((curTime - lastUpdate) > 100) {
                    long diffTime = (curTime - lastUpdate);
                    lastUpdate = curTime;

                    x = event.values[0];
                    y = event.values[1];
                    float acceChangeRate = 0;
                    // No rate is computed until a nonzero x has been recorded, so the first sample
                    // can never count as a shake.
                    if (last_x != 0) {
                        // Change in x + y per millisecond, scaled by 10000. Example: a change of
                        // 15 over 100 ms gives 15 / 100 * 10000 = 1500, which is above the 1250
                        // threshold.
                        acceChangeRate = Math.abs(x + y - last_x - last_y) / diffTime * 10000;
                    }
                    // The 2000 ms gap means one physical shake fires the handler only once.
                    if (acceChangeRate > SHAKE_THRESHOLD && (curTime - lastShakeTime) > 2000) {
                        lastShakeTime = curTime;
                        onShake();
                    }
                    last_x = x;
                    last_y = y;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

}
