/*
 * Every public method ends in log(), which builds the text once and checks the logcat level and
 * the file level separately, so a line can reach one without the other. The levels and file are
 * volatile statics read without a lock. Writes to the file go through the synchronized
 * writeToFile, which opens, writes and closes the file for each line.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat logger with a level, and an optional copy of the lines at or above a file level in
 * files/log.txt. Every level logs until setLoggingLevel raises the bar; nothing goes to the file
 * until setFileLoggingLevel names a Context.
 */
public class LogUtils {

    private static final String TAG = "FMApp";
    private static final String LOG_FILE_NAME = "log.txt";
    private static final long MAX_LOG_FILE_SIZE = 1024 * 1024;

    private static volatile int sLoggingLevel = Log.VERBOSE;
    /**
     * ASSERT + 1 is above every priority, so by default nothing qualifies for the file.
     */
    private static volatile int sFileLoggingLevel = Log.ASSERT + 1;
    private static volatile File sLogFile;

    public static void setLoggingLevel(int level) {
        sLoggingLevel = level;
    }

    public static void setFileLoggingLevel(Context context, int level) {
        sFileLoggingLevel = level;
        // The application context's files directory is used, so any context names the same file.
        sLogFile = new File(context.getApplicationContext().getFilesDir(), LOG_FILE_NAME);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        // A null throwable gives the message text "null".
        log(Log.ERROR, tag, tr == null ? null : tr.getMessage(), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // String.valueOf turns a null message into "null".
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        if (priority >= sLoggingLevel) {
            Log.println(priority, tag, text);
        }
        File file = sLogFile;
        if (file != null && priority >= sFileLoggingLevel) {
            writeToFile(file, priority, tag, text);
        }
    }

    private static synchronized void writeToFile(File file, int priority, String tag, String text) {
        // The file starts over once it passes 1 MB, so it cannot grow without bound.
        boolean append = file.length() < MAX_LOG_FILE_SIZE;
        FileWriter writer = null;
        try {
            // When append is false the writer truncates the file before writing this line.
            writer = new FileWriter(file, append);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The letter is indexed by priority minus VERBOSE, clamped to 0 through 5: ERROR (6)
            // gives 'E' and ASSERT (7) gives 'A'.
            writer.write(time + " " + "VDIWEA".charAt(Math.min(Math.max(priority - Log.VERBOSE, 0), 5))
                    + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            // The failure goes straight to logcat rather than through log(), so it cannot lead
            // back into the file.
            Log.w(TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
