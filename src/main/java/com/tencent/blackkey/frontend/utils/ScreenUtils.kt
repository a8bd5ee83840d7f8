package com.tencent.blackkey.frontend.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen sizes in pixels, from the display metrics handed to init (DisplayEnvLifecycle does at
 * startup; the system's until then).
 */
object ScreenUtils {
    @Volatile
    private var metrics: DisplayMetrics = Resources.getSystem().displayMetrics

    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    @JvmStatic
    fun dp2px(dp: Float): Float = dp * metrics.density
}
