package com.talderex.radio.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.talderex.radio.apimodel.Covers;
import com.talderex.radio.apimodel.Programme;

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

    /**
     * The programme's cover in the size that fits the screen: large from 720 pixels wide up, small
     * below. When that size is empty the next one is taken, then the programme's plain cover.
     */
    public static String getSuitableCover(Context context, Programme programme) {
        Covers covers = programme.covers;
        if (covers != null) {
            boolean wide = context.getResources().getDisplayMetrics().widthPixels >= 720;
            String[] sizes = wide ? new String[]{covers.large, covers.raw, covers.auto, covers.small}
                    : new String[]{covers.small, covers.auto, covers.large, covers.raw};
            for (String url : sizes) {
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return programme.cover;
    }
}
