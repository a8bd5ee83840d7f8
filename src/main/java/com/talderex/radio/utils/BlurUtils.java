/*
 * setBlurImage hands a BlurTransformation to Glide, whose transform() calls blur(); blur() copies
 * the bitmap, runs PASSES rounds of a horizontal boxBlur into a scratch array and a vertical one
 * back, and writes the pixels into the copy. clamp and index let one boxBlur routine walk either
 * rows or columns. The transformation's equality and keys tie Glide's cached results to the
 * radius.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurred covers. blur() returns a blurred copy of a bitmap (a box blur run three times, which
 * comes close to a Gaussian of the same radius); setBlurImage() loads a URL through Glide and
 * shows it blurred.
 */
public class BlurUtils {

    /**
     * Each pass is one horizontal plus one vertical box blur.
     */
    private static final int PASSES = 3;

    public static void setBlurImage(Context context, String url, ImageView imageView, int radius) {
        // With no context, view or URL the call does nothing, and the view keeps its current
        // image.
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).asBitmap().load(url).transform(new BlurTransformation(radius)).into(imageView);
    }

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // A source that reports no config is copied as ARGB_8888; the copy is mutable, so
        // setPixels can write into it and the source stays untouched.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = source.copy(config, true);
        // A radius below 1 returns the unblurred copy.
        if (radius < 1 || out == null) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        // Two int buffers of w*h are held; a 1000x1000 bitmap takes about 4 MB for each.
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box blur along rows (horizontal) or columns, from src into dst; the edges repeat their
     * outermost pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        // Rows and columns swap roles, so the same loop walks h rows of w pixels or w columns of h
        // pixels.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // This primes the running sums for the window centred on pixel 0; clamp repeats the
            // edge, so r = 2 sums p0, p0, p0, p1, p2.
            for (int k = -r; k <= r; k++) {
                int p = src[index(line, clamp(k, len), w, horizontal)];
                // The unsigned shift keeps alpha from taking the sign bit, since a pixel with
                // alpha 128 or more is a negative int.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each output is the window's integer average; pOut leaves at i-r and pIn enters
                // at i+r+1, so the sums then cover the window centred on i+1.
                dst[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = src[index(line, clamp(i - r, len), w, horizontal)];
                int pIn = src[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // This assumes len is at least 1.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Pixels are stored row by row: a horizontal line is a row and i its column, a vertical
        // line is a column and i its row.
        return horizontal ? line * w + i : i * w + line;
    }

    private static class BlurTransformation extends BitmapTransformation {
        private static final String ID = "com.talderex.radio.utils.BlurUtils.BlurTransformation";
        private final int radius;

        BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The pool and target size go unused, and a new blurred bitmap is returned.
            return blur(null, toTransform, radius);
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends on the radius alone, so loads with the same radius share Glide's
            // memory cache entries.
            return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() + radius;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The disk cache key is ID followed by the radius, so each radius caches separately.
            messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
        }
    }
}
