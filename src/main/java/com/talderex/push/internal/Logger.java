package com.talderex.push.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The push SDK's log. Lines at or above the level (setLevel, Log.ASSERT by default: none) go to logcat; fd and
 * fw also append to a file in the app's files dir (files/artery/artery.log) at or above the file level, which
 * setFileLoggingLevel sets. startTrace and stopTrace time a named piece of work.
 */
public final class Logger {
    private static final String FILE_DIR = "artery";
    private static final String FILE_NAME = "artery.log";
    private static final long MAX_FILE_SIZE = 512 * 1024;

    private static volatile int sLevel = Log.ASSERT;
    private static volatile int sFileLevel = Log.ASSERT;
    private static volatile File sLogFile;
    private static final Map<String, Long> sTraces = new HashMap<String, Long>();

    private Logger() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setFileLoggingLevel(Context context, int level) {
        sFileLevel = level;
        if (context != null && sLogFile == null) {
            File dir = new File(context.getFilesDir(), FILE_DIR);
            sLogFile = new File(dir, FILE_NAME);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /** Debug line, also written to the log file. */
    public static void fd(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
        writeFile(Log.DEBUG, tag, msg);
    }

    /** Warning line, also written to the log file. */
    public static void fw(String tag, String msg) {
        log(Log.WARN, tag, msg);
        writeFile(Log.WARN, tag, msg);
    }

    public static void startTrace(String name) {
        synchronized (sTraces) {
            sTraces.put(name, System.currentTimeMillis());
        }
    }

    /**
     * @return milliseconds since startTrace(name), or 0 if it was not started
     */
    public static long stopTrace(String name) {
        Long start;
        synchronized (sTraces) {
            start = sTraces.remove(name);
        }
        if (start == null) {
            return 0L;
        }
        long cost = System.currentTimeMillis() - start;
        v("Trace", name + " cost " + cost + "ms");
        return cost;
    }

    private static void log(int priority, String tag, String msg) {
        if (priority >= sLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    private static synchronized void writeFile(int priority, String tag, String msg) {
        File file = sLogFile;
        if (priority < sFileLevel || file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // one old file is kept beside the current one
        if (file.length() > MAX_FILE_SIZE) {
            File old = new File(dir, FILE_NAME + ".1");
            old.delete();
            file.renameTo(old);
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException ignore) {
            // the file log is best effort
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
