package com.tencent.blackkey.frontend.utils

import android.content.Context

/**
 * The status bar's height in pixels, as the system's dimension resource gives it (0 where the
 * system has none).
 */
object StatusBarUtils {
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
