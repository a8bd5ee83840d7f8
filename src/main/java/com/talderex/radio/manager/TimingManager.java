/*
 * Schedules and cancels one wake-up alarm that broadcasts ACTION_TIMING_QUIT_APP to
 * TimingReceiver, and remembers the start and duration of the running timer. start sets the alarm
 * and records both values; stop cancels it and resets them to -1 and 0.
 */
package com.talderex.radio.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.radio.ui.TimingReceiver;

public class TimingManager {

    public static final String TAG = TimingManager.class.getSimpleName();

    public static final String ACTION_TIMING_QUIT_APP = "com.talderex.radio.action.quit.app";

    /**
     * -1 means no timer is running; stop restores this.
     */
    private long startMilliSecond = -1;
    private long duration = 0;

    public long getStartMilliSecond() {
        return startMilliSecond;
    }

    public long getDuration() {
        return duration;
    }


    /**
     * The alarm time is startSecond + duration, read by RTC_WAKEUP as wall-clock milliseconds.
     * Calling start again replaces the pending alarm, because the PendingIntent is equal.
     */
    public void start(Context context, long startSecond, long duration) {
        enableAlarmInTime(context, startSecond + duration);
        startMilliSecond = startSecond;
        this.duration = duration;
    }

    public void stop(Context context) {
        disableAlarm(context);
        startMilliSecond = -1;
        duration = 0;
    }

    private void enableAlarmInTime(Context context, long startMilliSecond) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TimingReceiver.class);
        intent.setAction(ACTION_TIMING_QUIT_APP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startMilliSecond, pendingIntent);
    }

    private void disableAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TimingReceiver.class);
        intent.setAction(ACTION_TIMING_QUIT_APP);
        // cancel matches the scheduled alarm because PendingIntent equality compares action,
        // component and request code 0, not intent flags.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }


}
