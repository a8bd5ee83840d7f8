package com.tencent.blackkey.app.skin

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * The app's skin: the colours of the skin_* resources as the current skin gives them. The app
 * ships one skin, its own resources; the main activity sets it up and hears SkinUpdateEvent when it
 * changes.
 */
object SkinManager {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init() {
        context = BaseContext.get().rootContext
    }

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int =
            ContextCompat.getColor(context ?: BaseContext.get().rootContext, id)
}
