package com.tencent.blackkey.ui.dimen

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to pixel conversion with the display's density: the one given to [init], else the system's.
 */
object DimenUtils {
    private var density = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun init(context: Context) {
        density = context.resources.displayMetrics.density
    }

    /** 16 dp at density 3 gives 48 pixels. */
    @JvmStatic
    fun toPx(dp: Int): Int = (dp * density).roundToInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = toPx(dp)

    /** dp(16) is 16.dp. */
    fun dp(dp: Int): Int = toPx(dp)

    /** This many dp in pixels. */
    val Int.dp: Int
        get() = toPx(this)

    /** This many dp in pixels, unrounded, for drawing. */
    fun Int.wrapDimen(): Float = this * density
}
