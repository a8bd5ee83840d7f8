/*
 * Draws one bitmap: a full-width square cover and, below it, a band a quarter of the width tall.
 * The first existing image is center-cropped into the square; if none exists or it fails to
 * decode, a flat fill is drawn and the returned flag is true. The month goes over the cover, and
 * the round avatar and nickname go into the band; decoded bitmaps are recycled after drawing.
 */
package com.tencent.blackkey.frontend.usecase.moocover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import java.io.File

/**
 * Draws a month's cover for display and sharing: the cover picture (square, the full width) with
 * the month over it, and below it a band with the user's round avatar and nickname. Without a
 * readable cover picture a plain background stands in its place, which the result reports.
 */
class CoverImageComposer {
    /**
     * Returns the image and whether the plain background took the cover picture's place.
     */
    fun compose(
        targetWidth: Int,
        images: List<File>,
        context: Context,
        month: String,
        avatar: File,
        nickname: String,
        config: Bitmap.Config
    ): Pair<Bitmap, Boolean> {
        // A width of 0 or less becomes 1 (band 0), so createBitmap always gets positive sizes.
        val width = targetWidth.coerceAtLeast(1)
        // Integer quarter: width 1080 gives band 270 and a 1080×1350 bitmap.
        val band = width / 4
        val result = Bitmap.createBitmap(width, width + band, config)
        val canvas = Canvas(result)
        val density = context.resources.displayMetrics.density
        canvas.drawColor(Color.WHITE)

        // Only the first existing file is decoded; if that fails, later files are not tried.
        val cover = images.firstOrNull { it.exists() }?.let { BitmapFactory.decodeFile(it.absolutePath) }
        val coverArea = Rect(0, 0, width, width)
        if (cover != null) {
            canvas.drawBitmap(cover, centerSquare(cover), coverArea, Paint(Paint.FILTER_BITMAP_FLAG))
            cover.recycle()
        } else {
            canvas.drawRect(coverArea, Paint().apply { color = Color.rgb(0x3C, 0x5A, 0x78) })
        }

        val monthPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = width / 8f
            typeface = Typeface.DEFAULT_BOLD
            setShadowLayer(4 * density, 0f, 0f, Color.argb(0x80, 0, 0, 0))
        }
        // Ascent is negative, so subtracting it puts the top of the text about width/16 down,
        // matching the left inset.
        canvas.drawText(month, width / 16f, width / 16f - monthPaint.ascent(), monthPaint)

        // The avatar is two thirds of the band and centered in it: band 270 gives a 180 px avatar
        // at left 45, top width+45.
        val avatarSize = band * 2 / 3
        val avatarLeft = (band - avatarSize) / 2f
        val avatarTop = width + (band - avatarSize) / 2f
        val avatarBitmap = if (avatar.exists()) BitmapFactory.decodeFile(avatar.absolutePath) else null
        if (avatarBitmap != null) {
            // The shorter side is scaled to avatarSize from the bitmap's top-left corner, so a
            // 200×300 avatar becomes 180×270 and its top 180 rows fill the circle.
            val scale = avatarSize.toFloat() / minOf(avatarBitmap.width, avatarBitmap.height)
            val shader = BitmapShader(avatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(Matrix().apply { setScale(scale, scale); postTranslate(avatarLeft, avatarTop) })
            }
            canvas.drawCircle(avatarLeft + avatarSize / 2f, avatarTop + avatarSize / 2f, avatarSize / 2f,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        } else {
            canvas.drawCircle(avatarLeft + avatarSize / 2f, avatarTop + avatarSize / 2f, avatarSize / 2f,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY })
        }

        val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0x1F, 0x1F, 0x24)
            textSize = band / 4f
        }
        // Starts at x = band, right of the avatar; subtracting half of ascent+descent centers the
        // text on the middle of the band.
        canvas.drawText(nickname, band.toFloat(), width + band / 2f - (namePaint.ascent() + namePaint.descent()) / 2f, namePaint)
        avatarBitmap?.recycle()
        return result to (cover == null)
    }

    /**
     * Takes the middle square: 400×300 gives left 50, top 0, side 300.
     */
    private fun centerSquare(bitmap: Bitmap): Rect {
        val side = minOf(bitmap.width, bitmap.height)
        val left = (bitmap.width - side) / 2
        val top = (bitmap.height - side) / 2
        return Rect(left, top, left + side, top + side)
    }
}
