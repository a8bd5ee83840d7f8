package com.talderex.radio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Cover bitmaps for the widgets, the notification and sharing: circles, squares and scaled
 * copies.
 */
public class BitmapUtils {

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap clipCircleBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        return clipCircleBitmap(src, Math.min(src.getWidth(), src.getHeight()), false);
    }

    /**
     * The bitmap's centre square scaled to size x size and clipped to a circle; recycleSource
     * frees the source afterwards.
     */
    public static Bitmap clipCircleBitmap(Bitmap src, int size, boolean recycleSource) {
        if (src == null || size <= 0) {
            return src;
        }
        Bitmap square = getSqureBitmap(src, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (square != src) {
            square.recycle();
        }
        if (recycleSource && !src.isRecycled()) {
            src.recycle();
        }
        return out;
    }

    public static byte[] generateBitstream(Bitmap src, Bitmap.CompressFormat format, int quality) {
        return priberix.graphics.BitmapUtils.generateBitstream(src, format, quality);
    }

    /**
     * The image file decoded with sampling close to size, then cut to its centre square of
     * size x size; null when the file cannot be decoded.
     */
    public static Bitmap scaleSquareImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        if (shorter <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, shorter / size);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap square = getSqureBitmap(decoded, size);
        if (square != decoded) {
            decoded.recycle();
        }
        return square;
    }

    /**
     * The bitmap scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap scaleByWith(Bitmap src, int width) {
        if (src == null || width <= 0 || src.getWidth() == width) {
            return src;
        }
        int height = Math.max(1, Math.round(src.getHeight() * (width / (float) src.getWidth())));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * The bitmap's centre square scaled to size x size; null stays null.
     */
    public static Bitmap getSqureBitmap(Bitmap src, int size) {
        if (src == null || size <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int side = Math.min(w, h);
        Bitmap square = (w == h) ? src : Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
        if (side == size) {
            return square;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        if (square != src) {
            square.recycle();
        }
        return scaled;
    }

    /**
     * The bitmap's centre square with rounded corners, the corner radius being cornerRatio of the
     * side (0.1 rounds by a tenth).
     */
    public static Bitmap getSquareBitmap(Bitmap src, float cornerRatio) {
        if (src == null) {
            return null;
        }
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = getSqureBitmap(src, side);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = side * cornerRatio;
        canvas.drawRoundRect(new RectF(0, 0, side, side), radius, radius, paint);
        return out;
    }

    /**
     * A blurred copy of the bitmap (see {@link com.talderex.radio.utils.BlurUtils#blur}).
     */
    public static Bitmap fastblur(Bitmap src, int radius) {
        return com.talderex.radio.utils.BlurUtils.blur(null, src, radius);
    }

    /**
     * The bitmap with its mirror image below it, reflectionRatio of its height tall, fading out
     * downwards.
     */
    public static Bitmap getReflectBitmap(Bitmap src, float reflectionRatio) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int reflection = Math.max(1, (int) (h * reflectionRatio));
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap mirror = Bitmap.createBitmap(src, 0, h - reflection, w, reflection, flip, false);
        Bitmap out = Bitmap.createBitmap(w, h + reflection, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mirror, 0, h, null);
        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, h, 0, h + reflection, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, h, w, h + reflection, fade);
        return out;
    }
}
