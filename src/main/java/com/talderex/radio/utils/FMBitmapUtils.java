/*
 * Static bitmap helpers that do not share any state: they decode a centred square region of an
 * image file at a reduced sample size, crop to a centred square, clip to a circle, convert to grey
 * and turn visible pixels white. scaleSquareImage may recycle its input and getWhiteImage changes
 * its input in place; the other methods return new bitmaps and leave the input untouched.
 */
package com.talderex.radio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;

public class FMBitmapUtils {

    public static Bitmap decodeFileToBitmap(String fd, int wantedSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fd, options);
        // A dimension of -1 means the file could not be decoded, so null is returned.
        if (options.outWidth == -1 || options.outHeight == -1)
            return null;
        // Sampling is used only when both sides exceed wantedSize; otherwise the region is cropped
        // at full resolution.
        if (options.outWidth > wantedSize && options.outHeight > wantedSize) {
            // ss is the smaller of the two ratios, truncated; for example 1000x800 with wantedSize
            // 100 gives ratios 10 and 8, so ss is 8.
            int ss = (int) Math.min(options.outWidth / (float) wantedSize, options.outHeight / (float) wantedSize);
            // largest power of two not above ss, starting at 2
            int powerOfTwo = (int) Math.pow(2, 1);
            int n = 1;
            while (powerOfTwo < ss) {
                powerOfTwo = (int) Math.pow(2, ++n);
            }
            // The loop stops at the first power at or above ss and steps back one if it overshot:
            // ss 8 gives 8, ss 10 reaches 16 and falls back to 8, and ss 1 gives 2^0, which is 1.
            if (powerOfTwo > ss) {
                powerOfTwo = (int) Math.pow(2, n - 1);
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = powerOfTwo;

            // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // wh is the square's side in source pixels; for 1000x800, wantedSize 100 and a sample
            // size of 8, wh is 800, giving the rect (100,0,900,800), which decodes to about
            // 100x100.
            int wh = wantedSize * powerOfTwo;
            int leftOffset = (options.outWidth - wh) / 2;
            int topOffset = (options.outHeight - wh) / 2;
            return decodeRegion(fd, new Rect(leftOffset, topOffset, leftOffset + wh, topOffset + wh),
                    options);

        } else {
            // Here at least one side is no larger than wantedSize; negative offsets are clamped.
            // For example, 80x300 with wantedSize 100 gives the rect (0,100,80,200).
            int leftOffset = (options.outWidth - wantedSize) / 2;
            if (leftOffset < 0) {
                leftOffset = 0;
            }
            int topOffset = (options.outHeight - wantedSize) / 2;
            if (topOffset < 0) {
                topOffset = 0;
            }

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int part_width = Math.min(options.outWidth, wantedSize);
            int part_height = Math.min(options.outHeight, wantedSize);
            return decodeRegion(fd, new Rect(leftOffset, topOffset, part_width + leftOffset, part_height + topOffset),
                    options);
        }
    }

    private static Bitmap decodeRegion(String fd, Rect rect, BitmapFactory.Options options) {
        try {
            // The decoder reads only the requested rectangle instead of the whole image; recycle
            // in finally releases it even if decoding throws, and an IOException returns null.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(fd, false);
            try {
                return decoder.decodeRegion(rect, options);
            } finally {
                decoder.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops, without scaling, a centred square whose side is the smallest of the width, the height
     * and the limit. For example, 300x200 with a limit of 150 crops 150x150 from (75,25). When it
     * crops it recycles the input, so callers must use only the returned bitmap.
     */
    public static Bitmap scaleSquareImage(Bitmap bitmap, int front_cover_width) {
        if (bitmap.getWidth() > front_cover_width || bitmap.getHeight() > front_cover_width) {
            int previousWidth = bitmap.getWidth();
            int previousHeight = bitmap.getHeight();
            int size = Math.min(Math.min(previousWidth, front_cover_width), Math.min(previousHeight,
                    front_cover_width));
            int xOffset = (previousWidth - size) / 2;
            int yOffset = (previousHeight - size) / 2;
            if (xOffset != 0 || yOffset != 0) {
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, size, size);
                bitmap.recycle();
                return tempBitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap clipCircleBitmap(Bitmap bitmap, int targetSize) {
         // A null or recycled input returns null instead of throwing.
         if(bitmap == null || bitmap.isRecycled()) return null;
         Bitmap output = Bitmap.createBitmap(targetSize,
                 targetSize, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(output);

         Paint paint = new Paint();
         int bitmapWidth = bitmap.getWidth();
         int bitmapHeight = bitmap.getHeight();
         int outputWidth = output.getWidth();
         int outputHeight = output.getHeight();
         RectF outputRect = new RectF(0f, 0f, outputWidth, outputHeight);
         final Rect bitmapSrc = new Rect();

         // The larger scale makes the source region cover the whole output, and the excess is
         // cropped from the centre. For example, 200x100 into 50 gives a scale of 0.5, so w and h
         // are both 100 and the source is (50,0,150,100).
         float scale = Math.max(outputWidth / (float) bitmapWidth,
                 outputHeight / (float) bitmapHeight);
         float w = outputWidth / scale;
         float h = outputHeight / scale;
         bitmapSrc.left = (int) ((bitmapWidth - w) / 2f);
         bitmapSrc.right = bitmapSrc.left + (int) w;
         bitmapSrc.top = (int) ((bitmapHeight - h) / 2f);
         bitmapSrc.bottom = bitmapSrc.top + (int) h;

         paint.setAntiAlias(true);
         // Clears the output to fully transparent so the area outside the circle stays empty.
         canvas.drawARGB(0, 0, 0, 0);
         // A corner radius of half the side turns the square output into a filled circle.
         canvas.drawRoundRect(outputRect,
                 Math.min(output.getWidth(), output.getHeight()) / 2,
                 Math.min(output.getWidth(), output.getHeight()) / 2, paint);
         // SRC_IN keeps the bitmap only where the circle was drawn.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         canvas.drawBitmap(bitmap, bitmapSrc, outputRect, paint);
         return output;
    }

    public static Bitmap convertGreyImg(Bitmap img) {

        int width = img.getWidth();
        int height = img.getHeight();
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                // Pixels equal to 0, which are fully transparent, are left as they are; every
                // other pixel becomes opaque grey, including semi-transparent ones.
                if (pixels[index] != 0) {
                    int pix = pixels[index];
                    float r = ((pix & 0xff0000) >> 16);
                    float g = ((pix & 0xff00) >> 8);
                    float b = (pix & 0xff);
                    int alpha = 0xff << 24;
                    // The weights sum to 1, so the grey stays within 0 to 255; for example, r=200,
                    // g=100, b=0 gives 88+45 = 133.
                    int grey = (int) (0.44 * r + 0.45 * g + 0.11 * b);
                    grey = alpha | (grey << 16) | (grey << 8) | grey;
                    pixels[index] = grey;
                }
            }
        }
        // The result is ARGB_4444, which stores four bits per channel, so grey levels are coarser
        // than the computed values.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static Bitmap getWhiteImage(Bitmap original) {
        if (original != null) {
            int width = original.getWidth();
            int height = original.getHeight();
            // Here x runs over rows and y over columns, matching getPixel(y, x). The bitmap is
            // changed in place, so it must be mutable, otherwise setPixel throws
            // IllegalStateException.
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    int color = original.getPixel(y, x);
                    int g = Color.green(color);
                    int r = Color.red(color);
                    int b = Color.blue(color);
                    int a = Color.alpha(color);
                    // Any pixel with non-zero alpha becomes opaque white; fully transparent pixels
                    // keep alpha 0.
                    if (a != 0) {
                        g = 255;
                        b = 255;
                        a = 255;
                        r = 255;
                    }
                    original.setPixel(y, x, Color.argb(a, b, g, r));
                }
            }
        }
        return original;
    }
}
