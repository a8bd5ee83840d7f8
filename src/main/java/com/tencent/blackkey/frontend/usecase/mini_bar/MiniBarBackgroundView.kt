/*
 * Paints the mini-bar backdrop: a pill in the skin's mini-bar color across the top, over a lower
 * band in either the color passed to setColor or the skin's floor color. The band is drawn into an
 * offscreen layer, and the same pill shape is then erased from it with DST_OUT, so the band never
 * covers the pill's rounded ends. Skin colors are read again on every draw.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import com.talderex.radio.R
import com.tencent.blackkey.base.skin.SkinResources
import com.tencent.blackkey.ui.dimen.DimenUtils.wrapDimen

class MiniBarBackgroundView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val xfermodes = arrayOf(
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    )

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    // if null, use floorColor
    private var color: Int? = null

    fun setColor(color: Int) {
        this.color = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = SkinResources.getColor(R.color.skin_minibar_color)
        // Overrides whatever alpha the skin color carries, so the pill is always fully opaque.
        paint.alpha = 255
        // The reused paint still holds DST_OUT from the previous draw, and without this reset the
        // pill would erase instead of paint.
        paint.xfermode = null

        canvas.drawRoundRect(0f + 16.wrapDimen(), 0f, width.toFloat() - 16.wrapDimen(), 45.wrapDimen(), 45.wrapDimen(), 45.wrapDimen(), paint)

        color?.run {
            paint.color = this
        } ?: run {
            paint.color = SkinResources.getColor(R.color.skin_floor_color)
        }

        // The layer confines the DST_OUT erase to the band, so the pill already drawn on the
        // canvas below stays visible through the hole.
        val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        paint.xfermode = null
        canvas.drawRect(0f, (height - 14.wrapDimen()) / 2f, width.toFloat(), height.toFloat(), paint)

        paint.xfermode = xfermodes[0]
        // DST_OUT keeps the band only where this shape has no coverage, cutting out exactly the
        // pill's outline.
        canvas.drawRoundRect(0f + 16.wrapDimen(), 0f, width.toFloat() - 16.wrapDimen(), 45.wrapDimen(), 45.wrapDimen(), 45.wrapDimen(), paint)

        canvas.restoreToCount(saved)
    }

}
