/*
 * Shows or hides the floating view by starting or stopping FloatingViewService with an explicit
 * intent; both helpers are static and only need the Context to run the service call on.
 */
package com.michael.cdbc.floating;

import android.content.Context;
import android.content.Intent;

/**
 * 自定义悬浮窗
 *
 */
public class FloatingViewManager {

    /**
     * 显示悬浮窗
     */
    public static void showFloatingView(Context context) {
        Intent intent = new Intent(context, FloatingViewService.class);
        context.startService(intent);
    }


    /**
     * 隐藏悬浮窗
     *
     */
    public static void hideFloatingView(Context context) {
        Intent intent = new Intent(context, FloatingViewService.class);
        context.stopService(intent);
    }

}
