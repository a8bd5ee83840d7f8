/*
 * Date and duration helpers: turning a server timestamp into an integer day id, and formatting
 * millisecond or second counts as clock-style strings.
 */
package com.talderex.radio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns year×10000 + month×100 +
	 * day. Null or empty input gives 0. An unparsable string shows a toast and falls back to the
	 * device's current date.
	 */
	public static int getUserDailyProgrammeId(String serverTime) {
		int todayId = 0;

		if (serverTime == null || serverTime.isEmpty()) {
			return todayId;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date serverDate = new Date();
		try {
			serverDate = sdf.parse(serverTime);
		} catch (ParseException e) {
			Toaster.show("私人歌单离线，解析服务端时间有误");
		}

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
		yearFormat.format(serverDate);

		String serverYear = yearFormat.format(serverDate);

		SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
		monthFormat.format(serverDate);

		String serverMonth = monthFormat.format(serverDate);

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
		dateFormat.format(serverDate);

		String serverDay = dateFormat.format(serverDate);

		String todayStr = serverYear + serverMonth + serverDay;

		todayId = Integer.parseInt(todayStr);
		return todayId;
	}
	/**
	 * 计算播放时长时间转换
	 */
	public static String getFormattedTimeByMillisecond(long time) {
		String result = "";
		// Examples: 7500 gives "00:07", 42000 gives "00:42", 125000 gives "02:05", and 3723000
		// gives "01:02:03" (1 h, 2 min, 3 s).
		if (time < 10 * 1000) {
			result = "00:0" + time % (60*1000) / 1000;
		} else if (time < 60 * 1000) {
			result = "00:" + time % (60*1000) / 1000;
		} else if (time >= 60 * 1000 && time < 60 * 60 * 1000) {
			result = getString(time % (60 * 60 * 1000) / (1000 * 60)) + ":" + getString(time % (60 * 1000) / 1000);
		} else {
			result = getString(time / (60 * 60 * 1000)) + ":" + getString(time % (60 * 60 * 1000) / (1000 * 60)) + ":" + getString(time % (60 * 1000) / 1000);
		} 
		return result;
	}
	/**
	 * 转换为两位字符串
	 */
	private static String getString(long second) {
		String second_ = "";
		if (second > 0) {
			if (second < 10) {
				second_= "0"+second;
			} else {
				second_ = second+"";
			}
		}else {
			second_ = "00";
		}
		return second_;
	}
	/**
	 * Treats the argument as seconds: 125 gives "02‘05". Minutes are not capped, so 3700 gives
	 * "61‘40". Zero or negative returns an empty string.
	 */
	public static String getFormattedTime(int timeMs) {
    	String timeFormat="";
    	if(timeMs>0){
    		int time=timeMs/60;
    		String minutes=time<10?"0"+time:time+"";
    		time=timeMs%60;
    		String seconds=time<10?"0"+time:time+"";
    		timeFormat=minutes+"‘"+seconds;
    	}
		return timeFormat; 
    }
}
