package com.talderex.push.service;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.talderex.push.utils.ArteryUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files and identities of the push service: the lock file that is there while the service runs, the crash
 * file, the MQTT client id and the device info sent as MQTT user name. The files live in files/artery/.
 */
public final class ServiceUtils {
    private static final String DIR = "artery";
    private static final String LOCK_FILE = "service.lock";
    private static final String CRASH_FILE = "crash.log";
    /** MQTT 3.1 brokers take client ids of at most 23 characters. */
    private static final int CLIENT_ID_LENGTH = 23;

    private ServiceUtils() {
    }

    private static File getFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /** Writes the lock file with the service's pid and start time. */
    public static boolean createLockFile(Context context) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(getFile(context, LOCK_FILE), false);
            writer.write(Process.myPid() + "," + System.currentTimeMillis());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    public static boolean deleteLockFile(Context context) {
        return getFile(context, LOCK_FILE).delete();
    }

    /** Appends the crash, with its time and stack trace, to the crash file. */
    public static void writeCrashFile(Context context, Throwable ex) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(getFile(context, CRASH_FILE), true);
            writer.write(ArteryUtils.dateNow() + " " + ArteryUtils.getBuildInfo(false) + "\n");
            writer.write(ArteryUtils.getStackTrace(ex) + "\n");
        } catch (IOException ignore) {
            // nothing more can be done while crashing
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The MQTT client id of this device and app: "dp" and the first hex digits of the MD5 of both, 23
     * characters in all, so the same device always gets the same id.
     */
    public static String getClientId(Context context, String deviceId) throws IOException {
        String source = deviceId + ":" + context.getPackageName();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder("dp");
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.substring(0, CLIENT_ID_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The MQTT user name: device id, package, SDK version and the device, separated by "|".
     */
    public static String getCurrentDeviceInfo(Context context, String deviceId) {
        return deviceId + "|" + context.getPackageName() + "|221|" + Build.MANUFACTURER + " " + Build.MODEL
                + "|" + Build.VERSION.SDK_INT;
    }

    private static void closeQuietly(FileWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignore) {
            }
        }
    }
}
