/*
 * Shares one pressure-sensor registration among many listeners through a process-wide singleton.
 * Callers queue one-shot or serial Tasks as messages to a private HandlerThread. Each sensor
 * reading comes back through notifyAllTask as another message, and HandleNotify on that thread
 * hands it to every Task, drops the one-shot ones and starts a MSG_QUEUE_CLEAR check that
 * unregisters the sensor once both listener collections are empty. The static flags isEmpty and
 * IsExist record whether the sensor is registered and whether a clear check is pending.
 * stopBerometerService wipes queued messages and listeners and unregisters at once.
 */
package com.tencent.tws.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BerometerManager implements Handler.Callback,BerometerSensor.ContinueNotifylisterner{
	private final static String TAG="BerometerManager";
	
	private final Context mContext;
	private final HandlerThread mHandlerThread;
	private final Handler mHandler;
	private static SensorManager sm;
	private static BerometerSensor mSensor;
	private static final Object sLock = new Object();
    private static BerometerManager  mInstance;
    
    private static final int MSG_QUEUE_EN =0;
    private static final int MSG_QUEUE_OUT =1;
    private static final int MSG_QUEUE_TRAVESAL =2;
    private static final int MSG_QUEUE_CLEAR = 3;
    private static final int MSG_STOP = 4;
    
    /**
     * Next serial handle; it starts at 0 and is only incremented under sLock, so concurrent
     * callers get distinct handles.
     */
    private static long seeds =0; 
    
	private static CopyOnWriteArraySet<Task> BerometerListenerMaps = new CopyOnWriteArraySet<Task>();  //one-shot listeners
	private static ConcurrentHashMap<Long,Task> BerometerSerialListenerMaps = new ConcurrentHashMap<Long,Task>();  //serial listeners
    /**
     * True while the sensor is not registered; it is flipped only under sLock, so registerListener
     * and unregisterListener each run once per start and stop cycle.
     */
    private static boolean isEmpty =true;
    /**
     * True while a MSG_QUEUE_CLEAR check is queued; doServiceClose resets it so the first reading
     * after a restart schedules a new check.
     */
    private static boolean IsExist =false;
    
    /**
     * Read only inside doServiceStartCheck, so a new mode takes effect at the next registration,
     * not on a sensor that is already registered.
     */
    public static int DELAY_MODE =SensorManager.SENSOR_DELAY_NORMAL;
	/**
	 * Later calls return the first instance whatever context they pass, and only the application
	 * context is kept.
	 */
	public static synchronized BerometerManager getInstance(Context context){
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		if (context.getApplicationContext() == null) {
			throw new NullPointerException("application context is null");
		}
		if (mInstance ==null){
		mInstance=new  BerometerManager(context.getApplicationContext());
		}
		return mInstance;
	}
	private  BerometerManager( Context context){
		mContext=context;
		mHandlerThread =new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler=new Handler(mHandlerThread.getLooper(),this);
		sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensor = new BerometerSensor(sm.getDefaultSensor(Sensor.TYPE_PRESSURE),this);
		Log.d(TAG, "BerometerManager(Context context)");
	}

	public long startSerialListenning(Berometerlistener listener){
		 if (listener==null){
	        	throw new NullPointerException("mBerometerlistener is null");
	        }
		 // Registers the sensor right away on the caller's thread; the handler repeats the check
		 // when the task is dequeued.
		 doServiceStartCheck();
		 long handle;
		 synchronized(sLock) {
			 handle = seeds++;
		 }
		 // Mode 2 is Task.SERAIAL; the handle becomes the task's code and its key in the serial
		 // map.
		 mHandler.obtainMessage(MSG_QUEUE_EN, new Task(listener,2,handle)).sendToTarget();
		 Log.d(TAG, "startSearialListenning");
		 return handle;  //handle to pass to stopSerialListenning
	}
    /**
     * Removal happens later on the handler thread, and a handle that is unknown or already removed
     * is ignored.
     */
    public void stopSerialListenning(long seeds){ 
 	   Message msg = mHandler.obtainMessage(MSG_QUEUE_OUT);
 	   Bundle data = new Bundle();
 	   data.putLong("seeds", seeds);
 	   msg.setData(data);
 	   msg.sendToTarget();    
	}


    public void setDelayMode (int mode){
    	DELAY_MODE =mode;
    }
	
	 private void doServiceStartCheck() {
			synchronized(sLock) {
				if (isEmpty) {
					isEmpty = false; 
		            sm.registerListener(mSensor,mSensor.getSensor(),DELAY_MODE);
				}
			}
		}

	 private void doServiceClose() {
		 		synchronized(sLock) {
				if (!isEmpty) {
					isEmpty = true; 
		            sm.unregisterListener(mSensor);
		            IsExist =false;
				 }
			}
		}
	 
	public void startListening(Berometerlistener listener){
        if (listener==null){
        	throw new NullPointerException("mBerometerlistener is null");
        }
         doServiceStartCheck();
         mHandler.obtainMessage(MSG_QUEUE_EN,new Task(listener)).sendToTarget();
         Log.d(TAG, "startListening");
	}
	 

	
	public int currentAccuracy(){
		return mSensor.getCurrentAccuracy();
	}
	
    public void stopBerometerService(){
    	 mHandler.obtainMessage(MSG_STOP).sendToTarget();
    }
    
	@Override
	public boolean handleMessage(Message message) {

		switch (message.what) {
		case  MSG_QUEUE_EN:
			Task   mTask  = (Task) message.obj;
			Log.d(TAG, "MSG_QUEUE_EN "+mTask.getMode());
			// Registers again if a clear check closed the sensor between the caller's check and
			// this message.
			doServiceStartCheck();
	        if (mTask.getMode()==Task.ONESHOT) {
				BerometerListenerMaps.add(mTask);
				Log.d(TAG, "MSG_QUEUE_EN ONESHOT");
			}else if (mTask.getMode()==Task.SERAIAL)  {
				BerometerSerialListenerMaps.put(mTask.getCode(),mTask);
				Log.d(TAG, "MSG_QUEUE_EN SERAIAL"+"+ seeds is "+mTask.getCode());
			}
			return true;
			
		case  MSG_QUEUE_OUT:
			long seeds = message.getData().getLong("seeds");
			if (BerometerSerialListenerMaps.containsKey(seeds)){
				BerometerSerialListenerMaps.remove(seeds);
			}
			return true;
			
		case MSG_QUEUE_TRAVESAL:
			// Code 0 when the string parses as a float, for example "1013.25", and 1 otherwise,
			// including for a null string.
			String result=message.getData().getString("result");
			try {
				Float.parseFloat(result);
				HandleNotify(result, 0);
			} catch (Exception e) {
				HandleNotify(result, 1);
			}
			return true;
			
		case MSG_QUEUE_CLEAR:
			// close the sensor once no listener is left, otherwise check again later
			if (BerometerSerialListenerMaps.isEmpty()&&BerometerListenerMaps.isEmpty()) {
				doServiceClose();
				Log.d(TAG, "MSG_QUEUE_CLEAR");
			}else {
				// While any listener remains, the check repeats every 1000 ms; IsExist stays true,
				// so HandleNotify starts no second chain.
				Message msg = mHandler.obtainMessage(MSG_QUEUE_CLEAR);
				mHandler.sendMessageDelayed(msg, 1000);
			}
			return true;
			
		case MSG_STOP:
		 // Drops every pending message on this handler, including queued subscriptions, removals
		 // and clear checks, before both collections are cleared.
		 mHandler.removeCallbacksAndMessages(null);
		 BerometerListenerMaps.clear();
		 BerometerSerialListenerMaps.clear();
		 doServiceClose();
			return true;
		}
		return false;
	}

	private  void HandleNotify(String result,int code) {
		Log.d(TAG, "HandleNotify "+result);
		for (Task BL :BerometerListenerMaps){
			BL.BerometerResultReceive(result,code);	
			Log.d(TAG, "HandleNotify do notify1"+result);
    	}
		for (Map.Entry<Long, Task> entry : BerometerSerialListenerMaps.entrySet()) {
			entry.getValue().BerometerResultReceive(result,code);	
			Log.d(TAG, "HandleNotify do notify2"+result);
		}		
		// One-shot tasks are cleared after one delivery, so each receives exactly one reading;
		// serial tasks stay until their handle is removed or the service stops.
		BerometerListenerMaps.clear();
		if (!IsExist) {
	        mHandler.obtainMessage(MSG_QUEUE_CLEAR).sendToTarget();
	        IsExist =true;
		}
	}

	
    
	@Override
	public void notifyAllTask(String result) {
		Message msg = mHandler.obtainMessage(MSG_QUEUE_TRAVESAL);
		Bundle data = new Bundle();
		data.putString("result", result);
		msg.setData(data);
		msg.sendToTarget();
		Log.d(TAG, "notifyAllTask+result"+result);
	}
	
	   /**
	    * Wraps a caller's listener with its mode and, for serial tasks, its handle; one-shot tasks
	    * keep code -1.
	    */
	   private class Task implements Berometerlistener{
	    	Berometerlistener mBerometerlistener;
	    	public final static   int ONESHOT =1;
	    	public final static   int SERAIAL =2;
	    	private   int Mode =0;
	    	private   long handleCode =-1;
	    	public Task(Berometerlistener listener){
	    		this(listener,ONESHOT);
	    	} 
	    	
	    	public Task(Berometerlistener listener,int mode){
	    		this(listener,mode,-1);
	    	}
	    	
	    	Task(Berometerlistener listener,int mode,long seeds){
	    		mBerometerlistener =listener;
	    		Mode = mode;
	    		handleCode =seeds;
	    	}
	    	
	    	public long getCode(){
	    		return handleCode;
	    	}
	    
	    	public int getMode(){
	    		return  Mode;
	    	}

	        @Override
	        public  void  BerometerResultReceive(String barometerStr,int  result){
	        	
	        	 if (mBerometerlistener!=null){
	        		 mBerometerlistener.BerometerResultReceive(barometerStr,result);
				}
	        }

	    }
	
}
