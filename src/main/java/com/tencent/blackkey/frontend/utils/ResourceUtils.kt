package com.tencent.blackkey.frontend.utils

import android.content.Context
import androidx.annotation.StringRes

object ResourceUtils {
    /** The string of resId in the context's current locale. */
    @JvmStatic
    fun getString(@StringRes resId: Int, context: Context): String = context.getString(resId)
}
