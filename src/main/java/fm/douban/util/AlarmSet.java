/*
 * Schedules and cancels two alarms through AlarmManager. The first is a daily wake-up alarm that
 * starts RadioService with a start_alarm extra at the hour and minute stored in preferences. The
 * second is a one-shot timed-quit alarm that broadcasts command 3 inside the app's own package
 * after a number of minutes. Each enable/disable pair rebuilds an equivalent PendingIntent so the
 * cancel matches what was scheduled: the wake pair uses the service intent with request code 0,
 * and the quit pair uses the broadcast intent with its own request code. All methods are static
 * and keep no state of their own.
 */
package fm.douban.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fm.douban.Consts;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.service.RadioService;

import java.util.Calendar;

public class AlarmSet {

	private static final String TAG = "AlarmSet";

	private static final int REQUEST_CODE_TIMED_QUIT = 1;

	/**
	 * Cancels the daily wake alarm. The intent here leaves out the start_alarm extra, but extras
	 * are not part of PendingIntent matching, so the same component, action and request code 0 are
	 * enough to match the one set by enableAlarm.
	 */
	public static void disableAlarm(Context c) {
		DBLog.d(TAG, "disableAlarm");
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(c, RadioService.class);
		intent.setAction(Consts.INTENT_RADIO_SERVICE);
		PendingIntent pIntent = PendingIntent.getService(c, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pIntent);
	}

	public static void disableTimedQuitAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
		intent.setPackage(c.getPackageName());
		// Action, package and request code must match enableTimedQuitAlarm, or this cancel misses
		// the pending quit alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(c, REQUEST_CODE_TIMED_QUIT, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pIntent);
		DBLog.d(TAG, "disableTimedQuitAlarm");
	}

	/**
	 * Nothing is scheduled when the flag is off or either stored value is missing, which is the -1
	 * default. There is no explicit cancel first, but FLAG_UPDATE_CURRENT reuses the same
	 * PendingIntent, so setRepeating replaces any earlier schedule.
	 */
	public static void enableAlarm(Context c) {
		FMSharedPreferences fmsp = new FMSharedPreferences(c);
		boolean alarmOn = fmsp.getBoolean("wake_alarm_on", false);
		if (alarmOn) {
			int hour = fmsp.getInt("wake_alarm_hour", -1);
			int minute = fmsp.getInt("wake_alarm_min", -1);
			if (hour != -1 && minute != -1) {
				AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(c, RadioService.class);
				intent.setAction(Consts.INTENT_RADIO_SERVICE);
				intent.putExtra("start_alarm", true);
				PendingIntent pIntent = PendingIntent.getService(c, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar ca = Calendar.getInstance();
				ca.setTimeInMillis(System.currentTimeMillis());

				// if we setted hour and minute already passed
				// we add the set alarm by one day
				int nowHour = ca.get(Calendar.HOUR_OF_DAY);
				int nowMinute = ca.get(Calendar.MINUTE);
				// An equal minute counts as passed, so the first trigger is never in the past.
				// Example: at 08:30 a stored 08:30 or 07:45 moves to tomorrow, while 08:31 stays
				// today.
				if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
					// The day is added before the hour and minute are set, so Calendar handles
					// month and year rollover.
					ca.add(Calendar.DAY_OF_YEAR, 1);
				}
				ca.set(Calendar.HOUR_OF_DAY, hour);
				ca.set(Calendar.MINUTE, minute);
				// Seconds and milliseconds are cleared so the alarm fires on the minute boundary.
				ca.set(Calendar.SECOND, 0);
				ca.set(Calendar.MILLISECOND, 0);
				am.setRepeating(AlarmManager.RTC_WAKEUP, ca.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pIntent);
			}
		}
	}

	/**
	 * A zero interval schedules nothing and leaves any earlier quit alarm in place. Otherwise the
	 * minutes become milliseconds from now, e.g. 30 gives now + 1,800,000 ms. Calling again
	 * replaces the pending quit alarm because the same PendingIntent is reused.
	 */
	public static void enableTimedQuitAlarm(Context c, int timedQuitInterval) {
		DBLog.d(TAG, "enableTimedQuitAlarm, timedQuitInterval is " + timedQuitInterval);
		if (timedQuitInterval != 0) {
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
			intent.setPackage(c.getPackageName());
			// Same command as quitIntent, but the package and request code 1 keep it a separate
			// PendingIntent.
			intent.putExtra("cmd", 3);
			PendingIntent pIntent = PendingIntent.getBroadcast(c, REQUEST_CODE_TIMED_QUIT, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timedQuitInterval * 60
					* 1000, pIntent);
		}
	}
}
