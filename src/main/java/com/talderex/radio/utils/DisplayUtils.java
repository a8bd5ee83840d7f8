package com.talderex.radio.utils;

import android.content.Context;

/**
 * dp to pixels with the Context's own display metrics.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
