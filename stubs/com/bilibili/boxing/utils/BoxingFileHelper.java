// Stand-in for Boxing (com.bilibili.boxing.utils.BoxingFileHelper): the picker's cache folder.
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class BoxingFileHelper {
    /** The "boxing" folder in the app's external cache (else its internal cache), made if missing; null if it can't be. */
    public static String getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "boxing");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
