/*
 * Reports whether the context's configuration is in night UI mode; a null context counts as not
 * night.
 */
package com.talderex.radio.utils

import android.content.Context
import android.content.res.Configuration

/**
 * 判断是否处于夜间模式
 */
object NightUtil {
    fun isNight(context: Context?): Boolean {
        return context != null && (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
