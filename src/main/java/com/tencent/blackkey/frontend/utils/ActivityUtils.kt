package com.tencent.blackkey.frontend.utils

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

object ActivityUtils {

    /**
     * The activity a view's context stands for, through any ContextWrappers; null when none.
     */
    @JvmStatic
    fun findActivity(context: Context?): AppCompatActivity? {
        var current = context
        while (current != null) {
            if (current is AppCompatActivity) {
                return current
            }
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
