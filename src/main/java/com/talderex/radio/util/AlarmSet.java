/*
 * Keeps a radio alarm's repeat weekdays in preferences as a comma-separated string, turns the
 * stored hour and minute into the next trigger time, and schedules RTC_WAKEUP alarms that start
 * RadioService with the start-alarm action, plus a separate timed-quit broadcast. enableAlarm
 * picks the first upcoming occurrence from the current clock, while queueNextAlarm takes the time
 * an alarm just fired and moves on to the following repeat day through getNextAlarmTime.
 * Scheduling and disableAlarm build the same service intent with request code 0, so each new
 * schedule replaces the pending one and disableAlarm cancels whichever is set. Repeat days are
 * compared against Calendar.DAY_OF_WEEK values.
 */
package com.talderex.radio.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.service.RadioService;

import java.util.ArrayList;
import java.util.Calendar;

import priberix.log.NLog;

/**
 * Alarm helper class.
 */

public class AlarmSet {

    private static final String TAG = "AlarmSet";

	/**
	 * Preference key holding the repeat days, for example "2,4,6"; getAlarmDays reads it back.
	 */
	public final static String SETTING_KEY_REPEAT_ALARM = "repeat_alarm";

	/**
	 * Shared by enableTimedQuitAlarm and disableTimedQuitAlarm so that the cancel matches the
	 * scheduled broadcast.
	 */
	private static final int REQUEST_CODE_TIMED_QUIT = 1;

	/**
	 * Overwrites any earlier list. Values are joined with commas and no trailing separator, so {2,
	 * 4, 6} becomes "2,4,6". An empty array stores an empty string, which getAlarmDays reads back
	 * as an empty array.
	 */
	public static void addAlarmDays(Context context , Integer[] alarms){
		FMSharedPreferences fmsp = new FMSharedPreferences(context);
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < alarms.length ; ++i){
			sb.append(alarms[i]);
			if(i != alarms.length - 1){
				sb.append(",");
			}
		}
		NLog.d(TAG , "add alarm:" + sb.toString());
        fmsp.putString(SETTING_KEY_REPEAT_ALARM, sb.toString());
	}

	/**
	 * Returns an empty array when nothing is stored, since splitting an empty string yields no
	 * parts. Returns null when any part fails to parse, such as "2,x". Callers treat both results
	 * as meaning there are no repeat days.
	 */
	public static Integer[] getAlarmDays(Context context){
	    FMSharedPreferences fmsp = new FMSharedPreferences(context);
	    String ret = fmsp.getString(SETTING_KEY_REPEAT_ALARM, "");
	    String[] repatDayArray = TextUtils.split(ret, ",");
	    Integer[] repeatDays = null;
	    try{
	        ArrayList<Integer> arrayList = new ArrayList<Integer>();
	        for(String day:repatDayArray){
	                arrayList.add(Integer.parseInt(day));
	        }
	        repeatDays = arrayList.toArray(new Integer[arrayList.size()]);

	    }catch(NumberFormatException e){
	        NLog.d(TAG, "getAlarmDays failed, e:" + e.getMessage());
	        repeatDays = null;
	    }

	    return repeatDays;

	}

	/**
	 * Cancels by matching component, action and request code 0, the same values enableAlarmInTime
	 * uses; the extra it leaves out plays no part in the match.
	 */
	public static void disableAlarm(Context context){
		 NLog.d(TAG, "disableAlarm");
		 AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 Intent alarmIntent = new Intent(context, RadioService.class);
		 alarmIntent.setAction("com.talderex.radio.intent.RADIO_START_ALARM");
		 PendingIntent pIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 amgr.cancel(pIntent);
	}

	/**
	 * This must use the same action, package and request code as enableTimedQuitAlarm to cancel
	 * it. The missing cmd extra does not affect the match.
	 */
	public static void disableTimedQuitAlarm(Context context) {
		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent timedQuitIntent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		timedQuitIntent.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_TIMED_QUIT,
		        timedQuitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		amgr.cancel(pIntent);
		NLog.d(TAG, "disableTimedQuitAlarm");
	}


	/**
	 * timedQuitInterval is in minutes, so 30 schedules the quit broadcast 1,800,000 ms from now.
	 * Zero returns early and leaves any alarm already set untouched; cancelling is left to
	 * disableTimedQuitAlarm.
	 */
	public static void enableTimedQuitAlarm(Context context, int timedQuitInterval) {
		NLog.d(TAG, "enableTimedQuitAlarm, timedQuitInterval is " + timedQuitInterval);

		if (timedQuitInterval == 0) {
			return;
		}

		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent timedQuitIntent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		timedQuitIntent.setPackage(context.getPackageName());
		timedQuitIntent.putExtra("cmd", 3);
        // The fixed request code plus FLAG_UPDATE_CURRENT means a repeat call reschedules the one
        // timed-quit alarm rather than adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_TIMED_QUIT,
		            timedQuitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeTrigger = System.currentTimeMillis() + timedQuitInterval * 60 * 1000L;
        amgr.set(AlarmManager.RTC_WAKEUP, timeTrigger ,pIntent);
	}

	/**
	 * currentAlarmTriggerTime is the moment the alarm just fired. An hour or minute of -1 means no
	 * alarm is configured. Nothing is queued for a one-off alarm with no repeat days, or when the
	 * fire day is not in the repeat list, because getNextAlarmTime then returns -1.
	 */
	public static void queueNextAlarm(Context context , long currentAlarmTriggerTime){
		 FMSharedPreferences fmsp = new FMSharedPreferences(context);
		 int hour = fmsp.getInt("pref_key_alarm_hour", -1);
		 int minute = fmsp.getInt("pref_key_alarm_minute", -1);
		 if(hour < 0 || minute < 0){
		     return;
		 }

		 Integer[] repeatDays = getAlarmDays(context);
		 if(repeatDays != null && repeatDays.length != 0){
		     long timeInMills = getNextAlarmTime(currentAlarmTriggerTime, hour, minute, repeatDays);
		     if(timeInMills != -1){
		         enableAlarmInTime(context , timeInMills);
		     }
		 }

	}

	/**
	 * With repeat days, each day's distance from today is taken modulo a week, and today counts as
	 * 7 once the alarm time has passed; the smallest distance wins. Example: on Wednesday (4) at
	 * 10:00, with the alarm at 08:30 and days {2, 4, 6}, Monday gives 5, Wednesday gives 7 and
	 * Friday gives 2, so the alarm is set for Friday 08:30.
	 */
	public static void enableAlarm(Context context){
		 FMSharedPreferences fmsp = new FMSharedPreferences(context);
		 int hour = fmsp.getInt("pref_key_alarm_hour", -1);
		 int minute = fmsp.getInt("pref_key_alarm_minute", -1);
		 if(hour < 0 || minute < 0){
			 return;
		 }

		 Integer[] repeatDays = getAlarmDays(context);
		 Calendar calendar = Calendar.getInstance();
		 int today = calendar.get(Calendar.DAY_OF_WEEK);
		 int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		 int currentMinute = calendar.get(Calendar.MINUTE);
		if(repeatDays != null && repeatDays.length != 0){
			// Starting at 7 still lets a lone today-but-passed day, which also yields 7, be
			// chosen, so the alarm lands exactly one week later.
			int delta = 7;
			for(int i = 0 ; i < repeatDays.length ; ++i){
			    int tmp = 0;
				if((tmp = repeatDays[i] - today) < 0){
				    tmp = tmp + 7;
				}else if(tmp == 0){
                    //如果是今天，看小时是否小于当前小时，
                    //如果小时大于当前，delta是0，
                    //如果小时等于当前，判断分钟
                    if(hour < currentHour ||
                            hour == currentHour && minute <= currentMinute){
                        tmp = tmp + 7;
                    }
                }
                if(delta >= tmp){
                    delta = tmp;
                }
			}
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if(delta > 0){
			    // Adding to DAY_OF_WEEK advances whole days and rolls over month and year
			    // boundaries.
			    calendar.add(Calendar.DAY_OF_WEEK, delta);
			}
			NLog.d(TAG, "enable alarm in time:" + calendar.toString());

			enableAlarmInTime(context, calendar.getTimeInMillis());
		}else{
		    calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Without repeat days the alarm fires once: today if the time is still ahead,
            // otherwise tomorrow. An alarm time equal to the current minute counts as passed, so
            // 10:00 set at 10:00 fires tomorrow.
            if(hour < currentHour
                    || hour == currentHour && minute <= currentMinute
                    ){
                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }
            NLog.d(TAG, "enable alarm in time:" + calendar.toString());

            enableAlarmInTime(context, calendar.getTimeInMillis());
		}


	}


	/**
	 * The trigger time travels in the radio_alarm_extra extra. FLAG_UPDATE_CURRENT refreshes that
	 * extra on the existing PendingIntent, so it matches the newest schedule.
	 */
	private static void enableAlarmInTime(Context context , long triggerMills) {
		 AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 Intent alarmIntent = new Intent(context, RadioService.class);
		 alarmIntent.setAction("com.talderex.radio.intent.RADIO_START_ALARM");
		 alarmIntent.putExtra("radio_alarm_extra", triggerMills);
		 PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent,
		            PendingIntent.FLAG_UPDATE_CURRENT);
         amgr.set(AlarmManager.RTC_WAKEUP, triggerMills, pendingIntent);
	}

	/**
	 * timeTrigger 发生闹钟的时间， hour, minute, repateDay
	 * */
	private static long getNextAlarmTime(long currentTimeTrigger , int hour , int minute , Integer[] repeatDays){
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(currentTimeTrigger);

	    int today = calendar.get(Calendar.DAY_OF_WEEK);
		int i = -1;
		// Finds the fire day's index in repeatDays; if the day appears more than once, the last
		// index wins.
		for(int k = 0 ; k < repeatDays.length ; ++k){
			if(repeatDays[k] == today){
				i = k;
			}
		}

		if(i == -1){//未发现当前日期在repeatDays中
		    NLog.d(TAG, "getNextAlarmTime, the index of current day:" + today + " is -1");
			return -1;
		}

		// The next day is the following array entry, wrapping to the first, so the result depends
		// on the list's order; for an ascending list it is the next repeat day. With {2, 4, 6},
		// firing on 4 gives 6 - 4 = 2 days, and firing on 6 wraps to 2 + 7 - 6 = 3 days, which
		// lands on Monday. A single-day list yields 7.
		int fromToday = 0;

		//在repeatDays里面寻找下一个闹钟时间
		if(i + 1 < repeatDays.length){
			fromToday = repeatDays[i + 1] - repeatDays[i];
			if(fromToday <= 0){
				fromToday = ((repeatDays[i+1] + 7) - repeatDays[i]);
			}
		}else{//i的位置是最后一个
		    fromToday = repeatDays[0] - repeatDays[i];
		    if(fromToday <= 0){
                fromToday = ((repeatDays[0] + 7) - repeatDays[i]);
            }
		}

		// The result keeps the time of day of currentTimeTrigger, shifted forward by fromToday
		// days.
		calendar.add(Calendar.DAY_OF_WEEK, fromToday);
		return calendar.getTimeInMillis();
	}

	/**
	 * Logs the stored alarm settings and the next computed trigger as month, day, weekday and
	 * HH:mm, using the same day-selection rules as enableAlarm.
	 */
	public static void dumpThisWeekAlarm(Context context){
	    NLog.d(TAG, "dump this week alram");
	    FMSharedPreferences fmsp = new FMSharedPreferences(context);
        int hour = fmsp.getInt("pref_key_alarm_hour", -1);
        int minute = fmsp.getInt("pref_key_alarm_minute", -1);
        NLog.d(TAG, "hour:" + hour + ", minute:" + minute);
        if(hour < 0 || minute < 0){
            return;
        }

        Integer[] repeatDays = getAlarmDays(context);
        if(repeatDays == null || repeatDays.length == 0){
            NLog.d(TAG, "repeat days is empty, hour:" + hour + ", minute:" + minute);
            Calendar calendar = Calendar.getInstance();
            NLog.d(TAG, "current time is " + calendar);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(hour < currentHour
                    || hour == currentHour
                    && minute <= currentMinute){
                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }

            StringBuilder sb = new StringBuilder();
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Converts Calendar.DAY_OF_WEEK, where 1 is Sunday, to a Monday-first number: Sunday
            // becomes 7 and Monday (2) becomes 1.
            weekday = weekday == 1 ? 7 : weekday - 1;
            sb.append(String.format("%1$d月%2$d日 周%3$d %4$02d:%5$02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    weekday, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            NLog.d(TAG, "enable alarm in time:" + sb.toString());

        }else{
            NLog.d(TAG, "----repeat day-----");
            for(int i = 0 ; i < repeatDays.length ; ++i){
                NLog.d(TAG, "repeat day " + repeatDays[i]);
            }
            NLog.d(TAG, "----repeat day----");
            NLog.d(TAG, "hour:" + hour + ", minute:" + minute);
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_WEEK);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            if(repeatDays != null && repeatDays.length != 0){
                int delta = 7;
                for(int i = 0 ; i < repeatDays.length ; ++i){
                    int tmp = 0;
                    if((tmp = repeatDays[i] - today) < 0){
                        tmp = tmp + 7;
                    }else if(tmp == 0){
                        //如果是今天，看小时是否小于当前小时，
                        //如果小时大于当前，delta是0，
                        //如果小时等于当前，判断分钟
                        if(hour < currentHour ||
                                hour == currentHour && minute <= currentMinute){
                            tmp = tmp + 7;
                        }
                    }
                    if(delta >= tmp){
                        delta = tmp;
                    }
                }
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DAY_OF_WEEK, delta);
                StringBuilder sb = new StringBuilder();
                int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                weekday = weekday == 1 ? 7 : weekday - 1;
                sb.append(String.format("%1$d月%2$d日 周%3$d %4$02d:%5$02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        weekday, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                NLog.d(TAG, "enable alarm in time:" + sb.toString());

                //遍历当前的日子以后的
                int i = 0;
                // If today is not a repeat day, i stays 0 and the walk below starts at the first
                // entry.
                for(int k = 0 ; k < repeatDays.length ; ++k){
                    if(repeatDays[k] == today){
                        i = k;
                    }
                }
                // For each repeat day from today's index onward, places the alarm time on that
                // day's date and asks getNextAlarmTime for the occurrence after it.
                for(int k = i ; k < repeatDays.length ; ++k){
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    int j = repeatDays[k] - today;
                    if(j < 0){
                        j = j + 7;
                    }
                    cal.add(Calendar.DAY_OF_WEEK , j);
                    long ll = getNextAlarmTime(cal.getTimeInMillis(), hour, minute, repeatDays);
                    cal.setTimeInMillis(ll);
                }

            }
        }

	}


}
