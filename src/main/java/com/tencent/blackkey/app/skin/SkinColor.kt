package com.tencent.blackkey.app.skin

import androidx.annotation.ColorRes

/** A skin colour resource's colour in the current skin (SkinManager). */
object SkinColor {
    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = SkinManager.getColor(id)
}
