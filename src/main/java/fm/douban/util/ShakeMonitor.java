/*
 * Turns accelerometer readings into shake callbacks. enable builds a fresh listener and registers
 * it at game rate, and disable unregisters and drops it. Each detected shake goes through onShake
 * to the ShakeHandler given to the constructor. The listener samples at most once per 100 ms,
 * compares the change in x plus y against a rate threshold, and suppresses repeats within two
 * seconds.
 */
package fm.douban.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeMonitor {

	private static final String TAG = "ShakeMonitor";

	public interface ShakeHandler {
		public void onShake();
	}

	private Context context;
	private ShakeHandler handler;
	private SensorManager sensorManager;
	private SensorEventListener sensorEventListener;

	public ShakeMonitor(Context c, ShakeHandler h) {
		context = c;
		handler = h;
		sensorEventListener = null;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * A new listener is built on each call, so its timing and last-reading state start from zero.
	 */
	public void enable() {
		DBLog.d(TAG, "shakeEnable");
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		makeSensorEventListener();
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		DBLog.d(TAG, "shakeDisable");
		if (null != sensorEventListener) {
			sensorManager.unregisterListener(sensorEventListener);
			sensorEventListener = null;
		}
	}

	public void onShake() {
		DBLog.d(TAG, "onShake");
		handler.onShake();
	}

	private void makeSensorEventListener() {
		DBLog.d(TAG, "makeSensorEventListener");
		sensorEventListener = new SensorEventListener() {
			float x;
			float y;

			static final int SHAKE_THRESHOLD = 1250;
			long lastUpdate;
			long lastShakeTime = 0;
			float last_x = 0;
			float last_y = 0;

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent e) {
				long curTime = System.currentTimeMillis();
				// Readings within 100 ms of the last accepted one are dropped. lastUpdate starts
				// at 0, so the first event always passes.
				if ((curTime - lastUpdate) > 100) {
					long diffTime = (curTime - lastUpdate);
					lastUpdate = curTime;
					x = e.values[SensorManager.DATA_X];
					y = e.values[SensorManager.DATA_Y];

					float acceChangeRate = 0;
					// A last_x of 0 is treated as "no previous reading", so the first accepted
					// sample only records values.
					if (last_x != 0) {
						// Example: x+y moving from 2 to 16 over 100 ms gives 14 / 100 * 10000 =
						// 1400, above the 1250 threshold.
						acceChangeRate = Math.abs(x + y - last_x - last_y) / diffTime * 10000;
					}

					// at most one shake every two seconds
					if (acceChangeRate > SHAKE_THRESHOLD && (curTime - lastShakeTime > 2000)) {
						lastShakeTime = curTime;
						onShake();
					}
					last_x = x;
					last_y = y;
				}
			}
		};
	}
}
