package com.tencent.blackkey.frontend.utils

import android.os.Build
import android.view.Gravity
import android.view.WindowManager

/**
 * Window parameters for views the app adds to the WindowManager.
 */
object WindowParamsUtils {
    /**
     * A view over other apps, as wide as the screen at its top, that takes no focus or touches
     * outside itself.
     */
    @JvmStatic
    fun createOverlayParams(): WindowManager.LayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            0
    ).apply { gravity = Gravity.TOP }
}
