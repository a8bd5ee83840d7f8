/*
 * Keeps the last crash's stack trace for a day so a later launch can pick it up. saveCrashInfo
 * stores the time in preferences and writes the trace to one file in the external cache directory;
 * getCrashInfo reads it back only while that time is under 24 hours old; clearCrashInfo resets
 * both. The timestamp is the gate, so the file is never read without a positive time, and an
 * expired one is deleted on the next read.
 */
package com.talderex.frodo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CrashHelper {

    /**
     * 86,400,000 ms, which is 24 hours.
     */
    final static int MAX_VALID_TIME = 1000 * 60 * 60 * 24;
    final static String KEY_CRASH_TIME = "crash_time";
    final static String CRASH_FILE_NAME = "crash_stack_trace";

    public static void saveCrashInfo(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        String stackTrace = Log.getStackTraceString(throwable);
        if (TextUtils.isEmpty(stackTrace)) {
            return;
        }
        // The time is saved before the file is written, so if writing fails the stamp still exists
        // and a later read finds no file and returns null.
        PrefUtils.saveLongData(AppContext.getInstance(), KEY_CRASH_TIME, System.currentTimeMillis());
        saveCrashInfoToFile(AppContext.getInstance(), stackTrace);
    }

    private static void saveCrashInfoToFile(@NonNull Context context , String crashInfo) {
        String filePath = context.getExternalCacheDir().getPath()+ File.separator + CRASH_FILE_NAME;
        OutputStream os = null;
        try {
            // Opens without append, so each crash replaces the previous trace.
            os = new FileOutputStream(filePath);
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(crashInfo);
            writer.flush();
        } catch (IOException e) {
        } finally {
            if( os!=null ){
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getCrashInfo() {
        long time = PrefUtils.getLongData(AppContext.getInstance(), KEY_CRASH_TIME, -1);
        // Both the -1 default for an unset value and the -1 written by clearCrashInfo stop here.
        if (time <= 0) {
            return null;
        }
        // Example: a crash saved 25 hours ago is 90,000,000 ms old, over the limit, so its data is
        // wiped and null is returned.
        if (System.currentTimeMillis() - time > MAX_VALID_TIME) {
            clearCrashInfo();
            return null;
        }
        return getCrashInfoFromFile(AppContext.getInstance());
    }

    private static String getCrashInfoFromFile(@NonNull Context context) {
        String filePath = context.getExternalCacheDir().getPath()+ File.separator + CRASH_FILE_NAME;
        InputStream is = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line ;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back, including the last
                // one.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
        } finally {
            if( is!=null ){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Also returned after any read error, which is swallowed.
        return null;
    }

    public static void clearCrashInfo() {
        // Resetting the stamp first makes getCrashInfo return null even if deleting the file does
        // not succeed.
        PrefUtils.saveLongData(AppContext.getInstance(), KEY_CRASH_TIME, -1);
        String filePath = AppContext.getInstance().getExternalCacheDir().getPath()+ File.separator + CRASH_FILE_NAME;
        File file= new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

}
