package com.tencent.blackkey.compat

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build

/**
 * Works around Android 8.0 (API 26), which throws when a translucent or floating activity asks for
 * a fixed orientation.
 */
object ActivityCompatHelper {

    /**
     * On Android 8.0, a translucent or floating activity is set back to an unspecified orientation
     * before it is created; elsewhere nothing changes.
     */
    @JvmStatic
    fun fixOrientation(activity: Activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity.theme)) {
            return
        }
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            (field.get(activity) as? ActivityInfo)?.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: ReflectiveOperationException) {
            // Without the field the orientation request stays as declared.
        }
    }

    @JvmStatic
    fun isTranslucentOrFloating(theme: Resources.Theme): Boolean {
        val attrs = theme.obtainStyledAttributes(
            intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating)
        )
        try {
            return attrs.getBoolean(0, false) || attrs.getBoolean(1, false)
        } finally {
            attrs.recycle()
        }
    }

    /** Whether [orientation] is one of the fixed portrait or landscape values. */
    @JvmStatic
    fun isFixedOrientation(orientation: Int): Boolean = when (orientation) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_LOCKED -> true
        else -> false
    }
}
