/*
 * Converts dp to pixels and reads the screen size in pixels, all from the context's display
 * metrics.
 */
package com.talderex.frodo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display sizes and dp conversion.
 */
public class UIUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
