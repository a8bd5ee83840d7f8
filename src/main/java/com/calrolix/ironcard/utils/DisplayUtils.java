package com.calrolix.ironcard.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * Screen width in pixels, as the display metrics of the context give it.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels, as the display metrics of the context give it.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dip to pixels, unrounded. For example, 8dip at density 3 gives 24.
     */
    public static float dip2px(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dip * metrics.density;
    }
}
