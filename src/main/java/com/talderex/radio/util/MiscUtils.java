package com.talderex.radio.util;

import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * External storage checks and small formats of the offline downloads.
 */
public class MiscUtils {

    public static boolean noSdcard() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when external storage has fewer than size bytes free (or none is mounted).
     */
    public static boolean noFreeSpace(long size) {
        if (noSdcard()) {
            return true;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() < size;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public static String formatRecordDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The MIME type for the file's extension, "application/octet-stream" when unknown.
     */
    public static String getMimeType(String path) {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        path.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
