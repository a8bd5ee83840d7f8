/*
 * Adapts the Paho client's Logger interface to Android logcat, writing every line under the "MQTT"
 * tag. Each logging method first asks isLoggable, which compares the level of the Android Log
 * constant it uses against AndroidMqttClient.LOG_LEVEL, then builds "class:method : [code] text"
 * through formatMessage. Message text is looked up by code in a properties table that a background
 * thread loads once, at class initialisation, from the classpath resource "/logcat.properties".
 * Throwable stack frames are written afterwards, one warning line per frame.
 */
package org.eclipse.paho.client.mqttv3.logging;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;

/**
 * AndroidMqttClient.LOG_LEVEL:
 * 
 * <PRE>
 * 2 Verbose
 * 3 Debug
 * 4 Info
 * 5 Warn
 * 6 Error
 * 7 Assert
 * </PRE>
 */
class AndroidLogger implements Logger {
    /**
     * Application log tag
     */
    public static final String TAG = "MQTT";

    /**
     * Shared by all instances and written by the loader thread; volatile so logging threads see
     * the assigned table without taking the class lock.
     */
    private static volatile Properties sProperties;

    /**
     * Always TAG, since the constructor never changes it; frame dumps use TAG directly.
     */
    private String mLogTag = TAG;

    static {
        // Runs once per class load, so the resource is read at most once per class loader.
        loadProperties();
    }

    /**
     * The project argument is ignored; every instance behaves the same.
     */
    public AndroidLogger(String project) {
    }

    /**
     * Returns at once and loads asynchronously, so the first messages may be formatted before any
     * text is available.
     */
    private static void loadProperties() {
        if (sProperties == null) {
            new Thread() {

                @Override
                public void run() {
                    super.run();

                    // Holding the class lock keeps two loads from running together, although only
                    // one is started here.
                    synchronized (AndroidLogger.class) {
                        InputStream sPropertiesAssets = null;
                        // The table is published before it is filled, so lookups made during the
                        // load see it empty or partly filled and fall back to the code itself.
                        sProperties = new Properties();

                        try {
                            // If the resource is missing or cannot be read, the exception is
                            // logged as a warning and the table stays empty, so every lookup
                            // returns the code.
                            sPropertiesAssets = AndroidLogger.class.getResourceAsStream("/logcat.properties");
                            sProperties.load(sPropertiesAssets);
                        } catch (Exception e) {
                            Log.w(TAG, "load Properties failed:" + e);
                        } finally {
                            // Close errors are ignored; the table has already been filled, or the
                            // load has already failed.
                            if (sPropertiesAssets != null) {
                                try {
                                    sPropertiesAssets.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }

            }.start();
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        // With LOG_LEVEL 4, severe (Log.ERROR, 6), warning (5) and info (4) are written, while
        // config, fine, finer and finest (Log.VERBOSE, 2) and log/trace (Log.DEBUG, 3) are
        // dropped.
        if (isLoggable(Log.ERROR)) {
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.ERROR)) {
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.WARN)) {
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.WARN)) {
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.INFO)) {
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.INFO)) {
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        // config, fine, finer and finest all map to Log.VERBOSE, so they cannot be enabled
        // separately.
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, null));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    /**
     * A lower LOG_LEVEL lets more through: a value of 2 passes every call here, while a value of 7
     * blocks all of them.
     */
    @Override
    public boolean isLoggable(int level) {
        return AndroidMqttClient.LOG_LEVEL <= level;
    }

    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        // The level argument is ignored; both log and trace always use the DEBUG threshold and
        // Log.d.
        if (isLoggable(Log.DEBUG)) {
            Log.d(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable throwable) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(mLogTag, sourceClass + ":" + sourceMethod + " : " + formatMessage(msg, inserts));
            dumpTrace(throwable);
        }
    }

    @Override
    public String formatMessage(String code, Object[] inserts) {
        // Null codes produce an empty text, so the line ends with "class:method : ".
        if (code == null) {
            return "";
        }

        // When the code has no entry, the code string itself becomes the pattern.
        String msg = getProperty(code);
        // With a table entry "Connected to {0}" for code "c1" and inserts {"h"}, the result is
        // "[c1] Connected to h"; with null inserts the raw text is kept and no placeholders are
        // filled.
        return "[" + code + "] " + ((inserts != null) ? MessageFormat.format(msg, inserts) : msg);
    }

    /**
     * Falls back to the code when the table has not been assigned yet or has no such key.
     */
    private String getProperty(String code) {
        return sProperties != null ? sProperties.getProperty(code, code) : code;
    }

    /**
     * Writes the caller's current stack regardless of LOG_LEVEL.
     */
    @Override
    public void dumpTrace() {
        dumpTrace(Thread.currentThread().getStackTrace());
    }

    /**
     * Null throwables are skipped, so callers can pass a throwable through unconditionally.
     */
    private void dumpTrace(Throwable throwable) {
        if (throwable != null)
            dumpTrace(throwable.getStackTrace());
    }

    private void dumpTrace(StackTraceElement[] stackTrace) {
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // Frames are always written at warning level under TAG, whatever level produced
                // the message, but only after that message passed its own isLoggable check.
                Log.w(TAG, element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
            }
        }
    }

    /**
     * Message catalogs and resource names are not used; texts come only from the properties table.
     */
    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
    }

    @Override
    public void setResourceName(String logContext) {
    }
}
