package com.talderex.frodo.utils;

import java.util.Locale;

/**
 * Byte counts for people.
 */
public class IOUtils {

    /**
     * bytes as "B", "kB", "MB", ... with one decimal; si counts in steps of 1000 (kB, MB), else
     * 1024 (KiB, MiB). For example 1536 gives "1.5 kB" with si and "1.5 KiB" without.
     */
    public static String readableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
