package com.talderex.radio.newview.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes and dp conversion.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whether the view's vertical span, in its parent's coordinates, overlaps the visible range
     * [top, bottom] of the scroll view.
     */
    public static boolean isVisibleInScrollView(View view, int top, int bottom) {
        return view.getBottom() > top && view.getTop() < bottom;
    }
}
