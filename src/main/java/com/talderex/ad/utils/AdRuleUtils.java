/*
 * Picks which ads may be shown now for one ad type. getAd first rejects warm-start requests that
 * come too soon. It then runs each ad through isValidAd, which requires a matching type, a current
 * time inside the ad's optional time span and a daily show count below its cap. The daily count
 * comes from AdOpRecordManager, and time-span strings are trimmed with FORMAT_PATTERN before
 * parsing.
 */
package com.talderex.ad.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.AdOpRecordManager;
import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.model.TimeSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdRuleUtils {
	private static final String TAG = "AdRuleUtils";
	/**
	 * Captures the first "yyyy-MM-dd HH:mm:ss" run found anywhere in the string and drops whatever
	 * follows it, such as a zone or fraction suffix.
	 */
	private static final Pattern FORMAT_PATTERN = Pattern.compile("(\\d{4}\\-\\d{2}\\-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}).*");

	/**
	 * 获取符合条件的广告.
	 * 
	 * @param ads 广告.
	 * @return 匹配的广告列表, 没有则为null.
	 */
	public static List<DoubanAd> getAd(Context context, String adType, long warmStartTime, DoubanAds ads) {
		List<DoubanAd> matchedAds = null;

		if (ads != null && ads.doubanAdList != null) {

		    //检查热启动
            if (TextUtils.equals("splash_resume", adType)) {
                // Warm starts (type "splash_resume") need a configured interval; an interval of 0
                // yields no ad at all.
                if (ads.interval == 0) {
                    L.d(TAG, "ad is warm start, but interval not set");
                    return null;
                }

                // The interval is in seconds, while warmStartTime is compared in milliseconds. An
                // interval of 30 gives 30000, so a warmStartTime of 20000 returns null and one of
                // 45000 goes on to the per-ad checks.
                final long intervalTimeLong = ads.interval * 1000;
                if (warmStartTime < intervalTimeLong) {
                    L.d(TAG, "ad is warm start, but elapsed time=%1$d, less than interval=%2$d",
                            warmStartTime, intervalTimeLong);
                    return null;
                }
            }
		    
			for (DoubanAd ad : ads.doubanAdList) {
				if (isValidAd(context, ad, adType)) {
					if (matchedAds == null) {
						matchedAds = new ArrayList<>();
					}
					matchedAds.add(ad);
				}
			}

		}

		return matchedAds;
	}

	private static boolean isValidAd(Context context, DoubanAd ad, String adtype) {
		// The first failed check logs the ad and rejects it, so later checks are skipped.
		if (!checkAdType(adtype, ad.adTypes)) {
			Utils.dumpDoubanAd(TAG, "ad type is not matched", ad);
			return false;
		}

		if (!checkTimeSpan(ad.timeSpan)) {
			Utils.dumpDoubanAd(TAG, "ad TimeSpan is not matched", ad);
			return false;
		}

		if (!checkExceedOneDayShowTimes(context, ad)) {
			Utils.dumpDoubanAd(TAG, "ad maxPerDay is expired", ad);
			return false;
		}
        
        return true;
	}

	private static boolean checkAdType(String adType, List<String> adTypes) {
		// A null or empty type list matches no requested type.
		if (adTypes != null && adTypes.size() > 0) {
			for (String type : adTypes) {
				if(TextUtils.equals(adType, type)){
					return true;
				}
			}
		}
		return false;
	}

	private static boolean checkExceedOneDayShowTimes(Context context, DoubanAd ad) {
		int times = AdOpRecordManager.getInstance().getAdOpRecord(context, ad.id).getOneDayShowTimes();
		// A cap of 0 or less means unlimited. With maxPerDay 3, an ad shown twice passes and one
		// shown three times does not.
		return (ad.maxPerDay <= 0 || ad.maxPerDay > times);
	}

	private static boolean checkTimeSpan(TimeSpan timeSpan) {
		// An ad with no span has no time limit.
		if (timeSpan == null) {
			return true;
		}

		// Times are parsed in the device's default time zone, and a new formatter is made on every
		// call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			final Date currentDate = new Date(System.currentTimeMillis());
			// Either bound may be null and is then skipped. A current time exactly equal to a
			// bound passes, because before and after are both false on equality.
			if (timeSpan.startTime != null && currentDate.before(sdf.parse(getFormatTime(timeSpan.startTime)))) {
				return false;
			}
			if (timeSpan.endTime != null && currentDate.after(sdf.parse(getFormatTime(timeSpan.endTime)))) {
				return false;
			}
		} catch (ParseException e) {
			// A string that still fails to parse is logged, and the ad counts as being in range.
			e.printStackTrace();
		}
		return true;
	}
	
	private static String getFormatTime(String source){
	    Matcher matcher = FORMAT_PATTERN.matcher(source);
	    if(matcher.find()){
	        return matcher.group(1);
	    } else {
	        // Without a match the string reaches the parser unchanged, which throws ParseException
	        // unless it already fits the format.
	        return source;
        }
	}
	


}
