package com.michael.cdbc.utils;

import android.content.Context;

public class ScreenTool {
    /**
     * Screen width in pixels; the dialogs take it as their width.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
