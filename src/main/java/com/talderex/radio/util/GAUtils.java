/*
 * Holds one process-wide Google Analytics instance and tracker in static fields, both set by
 * initializeGa. That method also chains an uncaught-exception reporter in front of the existing
 * default handler. The getters return null until initializeGa has run, and StatisticsUtils reads
 * its tracker from here.
 */
package com.talderex.radio.util;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

import priberix.log.NLog;

/**
 * 初始化GA，并保存tracker以便记数据等其他操作。
 *
 */
public class GAUtils {
    private static final String TAG = GAUtils.class.getSimpleName();
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    private static final Logger.LogLevel GA_LOGGER_LEVEL = Logger.LogLevel.WARNING;

    public static void initializeGa(Context context) {
        // Get an Analytics tracker to report app starts and uncaught exceptions etc.
        mGa = GoogleAnalytics.getInstance(context);
        mTracker = mGa.getTracker(GA_PROPERTY_ID);
        // With dry run off, hits are actually sent; the logger reports only warnings and worse.
        mGa.setDryRun(false);
        mGa.getLogger().setLogLevel(GA_LOGGER_LEVEL);

        // Report uncaught exceptions to Analytics
        initializeUncaughtExceptionHandler(context);

        NLog.d(TAG, "GAUtils dry run:" + false + ", LogLevel:" + GA_LOGGER_LEVEL);
    }

    /**
     * Wraps whatever default handler is installed at the moment, and the reporter passes each
     * crash on to it. Each call adds another wrapper. Reports go through the library's default
     * tracker, not mTracker.
     */
    public static void initializeUncaughtExceptionHandler(Context context) {
        ExceptionReporter myHandler = new ExceptionReporter(
                GoogleAnalytics.getInstance(context).getDefaultTracker(),
                GAServiceManager.getInstance(),
                Thread.getDefaultUncaughtExceptionHandler(),
                context);
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    public static GoogleAnalytics getGAInstance() {
        return mGa;
    }

    public static Tracker getGATracker() {
        return mTracker;
    }

}
