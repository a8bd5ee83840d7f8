package com.tencent.blackkey.base.skin

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * The colours of the skin in use: the app's own colour resources (skin_* colours).
 */
class SkinResources private constructor(private val context: Context) {

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    companion object {
        private var instance: SkinResources? = null

        /** The skin of the runtime's application. */
        @JvmStatic
        @Synchronized
        fun getInstance(): SkinResources =
            instance ?: SkinResources(BaseContext.get().rootContext).also { instance = it }

        fun getColor(@ColorRes id: Int): Int = getInstance().getColor(id)
    }
}
