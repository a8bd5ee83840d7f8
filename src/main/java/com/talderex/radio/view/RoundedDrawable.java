/*
 * Paints a circle with a BitmapShader whose local matrix scales the bitmap to cover the bounds and
 * centres it, so any part that doesn't fit is cut off. The matrix is rebuilt whenever the bitmap
 * or the bounds change. With no bitmap, nothing is drawn and the intrinsic size is -1, meaning
 * none.
 */
package com.talderex.radio.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle filling its bounds (centre-cropped). setBitmap swaps the picture and
 * keeps the drawable, so an ImageView holding it just redraws.
 */
public class RoundedDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;

    public RoundedDrawable(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Bounds may still be empty here, and in that case onBoundsChange sets the matrix later.
        updateShaderMatrix(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix(bounds);
    }

    private void updateShaderMatrix(Rect bounds) {
        if (bitmap == null || paint.getShader() == null || bounds.isEmpty()) {
            return;
        }
        // The larger ratio makes the bitmap cover both sides: 200x200 bounds and a 400x300 bitmap
        // give a scale of 0.667, so the image is 267x200 and is shifted 33 px left to centre it.
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(),
                (float) bounds.height() / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is half the shorter side, so non-square bounds give a circle centred inside
        // them.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Everything outside the circle is transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
