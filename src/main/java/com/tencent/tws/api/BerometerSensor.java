/*
 * Receives pressure events, formats the first value with two decimals and forwards the string to
 * the ContinueNotifylisterner given at construction, which in this code is BerometerManager. It
 * also stores the latest accuracy reported by the sensor framework.
 */
package com.tencent.tws.api;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class BerometerSensor implements SensorEventListener{
	private final String TAG = BerometerSensor.class.getSimpleName();
	private final int SensorName = 6;
	private final Sensor mSensor;
	private final ContinueNotifylisterner mContinueNotifylisterner;
	/**
	 * Returned by getCurrentAccuracy; it stays 2 until onAccuracyChanged is first called.
	 */
	private  int CurrentAccuracy =2;
	private long oldtime=0;
	public BerometerSensor(Sensor sensor,ContinueNotifylisterner m){
		mSensor=sensor;
		mContinueNotifylisterner=m;
	}
	
	public  Sensor getSensor (){
		return mSensor;
	}
	
	public int getCurrentAccuracy(){
		return CurrentAccuracy;
	}
	
	 public interface ContinueNotifylisterner  {
		 public   void notifyAllTask(String result);
	    }
	 
	@Override
	public void onSensorChanged(SensorEvent event) {
	int i = event.values.length;
	String result = "N/A";
	// The interval since the previous event is only logged, and the first event logs it against a
	// start time of 0.
	long currenttime=System.currentTimeMillis();
	Log.d("BerometerManager", "onSensorChanged timeInterval is "+ (currenttime-oldtime));
	oldtime =currenttime;
	synchronized (this) {
		// Only values[0] is formatted,
		// because the format has one placeholder and ignores extra arguments. For example,
		// 1013.254f becomes "1013.25".
		if (i == 1) {
			// String.format uses the default locale, so the decimal separator follows that locale.
			result = String.format("%.2f", event.values[0]);
		} else if (i == 2) {
			result = String.format("%.2f", event.values[0], event.values[1]);
		} else {
			result = String.format("%.2f", event.values[0], event.values[1],
					event.values[2]);
		}
	}
			if (mContinueNotifylisterner != null) {
				mContinueNotifylisterner.notifyAllTask(result);
			}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		CurrentAccuracy =accuracy;
	}


}
