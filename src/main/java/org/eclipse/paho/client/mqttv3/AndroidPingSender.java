/*
 * Drives MQTT keep-alive through the Android AlarmManager: instead of sending pings itself, it
 * arms a wake-up alarm that fires the given PendingIntent after the requested delay, and cancels
 * that alarm on stop. init must receive the ClientComms before start, because start reads the
 * client id and keep-alive interval from it. An optional PingCallback is told each trigger time
 * and each cancellation.
 */
package org.eclipse.paho.client.mqttv3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;

public class AndroidPingSender implements MqttPingSender
{
    private final static String      CLASS_NAME  = "AndroidPingSender";

    private static final Logger      log         = LoggerFactory.getLogger("org.eclipse.paho.client.mqttv3.internal.nls.logcat", AndroidPingSender.class.getSimpleName());

    private ClientComms              comms;

    /**
     * Lets the owner watch the alarm: onSchedule receives the absolute wall-clock trigger time in
     * milliseconds, and onCancel runs after the alarm is cancelled.
     */
    public interface PingCallback
    {
        void onSchedule(long triggerAtMillis);

        void onCancel();
    }

    private PingCallback mCallback;

    public void setCallback(PingCallback callback)
    {
        this.mCallback = callback;
    }

    private PendingIntent mPendingIntent;

    private Context       mContext;

    public AndroidPingSender(Context context, PendingIntent pendingIntent)
    {
        this.mContext = context;
        this.mPendingIntent = pendingIntent;
    }

    @Override
    public void init(ClientComms comms)
    {
        if (comms == null)
        {
            throw new IllegalArgumentException("ClientComms cannot be null.");
        }
        this.comms = comms;

    }

    @Override
    public void start()
    {
        String clientid = comms.getClient().getClientId();
        log.fine(CLASS_NAME, "start", "659", new Object[] { clientid });

        // The first alarm is set one keep-alive interval from now.
        this.scheduleNext(comms.getKeepAlive());
    }

    @Override
    public void schedule(long delayInMilliseconds)
    {
        this.scheduleNext(delayInMilliseconds);
    }

    private void scheduleNext(long delayInMilliseconds)
    {
        final Context context = mContext;
        final PendingIntent pendingIntent = mPendingIntent;
        // Without both a context and an intent, nothing is scheduled and the callback is not told.
        if (context != null && pendingIntent != null)
        {
            /*
             * Get the current time to build a trigger time for the alarm. Note that this time
             * is in milliseconds.
             */
            long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock time and wakes the device, so a current time of
            // 1,000,000 and a delay of 60,000 fires at 1,060,000; setting again with the same
            // PendingIntent replaces the earlier alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);

            if (mCallback != null)
                mCallback.onSchedule(nextAlarmInMilliseconds);
        }
    }

    @Override
    public void stop()
    {

        log.fine(CLASS_NAME, "stop", "661", null);

        final Context context = mContext;
        final PendingIntent pendingIntent = mPendingIntent;
        if (context != null && pendingIntent != null)
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancellation matches alarms by this PendingIntent, the same one scheduleNext armed.
            alarmManager.cancel(pendingIntent);

            if (mCallback != null)
                mCallback.onCancel();
        }
    }
}
