package com.tencent.blackkey.view.binding.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Binds a row's icon: [icon] replaces the drawable when given, [tint] colours it when given, and
 * [isLeftTheme] mirrors it so a directional icon points left.
 */
object IconBindingAdapter {

    @JvmStatic
    fun bindIcon(view: ImageView, isLeftTheme: Boolean, icon: Drawable?, tint: Int?) {
        if (icon != null) {
            view.setImageDrawable(icon)
        }
        if (tint != null) {
            view.setColorFilter(tint)
        } else {
            view.clearColorFilter()
        }
        view.scaleX = if (isLeftTheme) -1f else 1f
    }
}
