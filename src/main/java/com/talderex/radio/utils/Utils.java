package com.talderex.radio.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

/**
 * Small checks shared by the new screens.
 */
public class Utils {

    /**
     * True while the system runs in night (dark) mode.
     */
    public static boolean isDarkModeStatus(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * An image loader URI for a drawable of the app.
     */
    public static String getResourcesUri(int resId) {
        return "drawable://" + resId;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
