package com.talderex.radio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide图片变换 等比缩放铺满目标区域，并在纵向上偏移对齐
 */
public class FitBottomTransformation extends BitmapTransformation {

    private static final String TAG = "FitBottomTransformation";
    private static final int PAINT_FLAGS = Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG;
    private static final Paint DEFAULT_PAINT = new Paint(PAINT_FLAGS);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               final int outHeight) {
        // When the source already has the requested size it is returned as is, and no pooled
        // bitmap is taken.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        final float widthPercentage = outWidth / (float) toTransform.getWidth();
        final float heightPercentage = outHeight / (float) toTransform.getHeight();

        final float scaleX;
        final float scaleY;


        // The larger ratio makes the image cover both target sides. For example, 100x200 into
        // 300x300 gives ratios 3.0 and 1.5, so the scale is 3.0.
        scaleX = Math.max(widthPercentage, heightPercentage);
        scaleY = scaleX;

        Bitmap.Config config = getNonNullConfig(toTransform);


        // The output has the target size outWidth x outHeight. The scaled source size, 300x600 in
        // the example above, is used for the offset below.
        int width = (int) (scaleX * toTransform.getWidth());
        int height = (int) (scaleY * toTransform.getHeight());
        Bitmap bitmap = pool.get(outWidth, outHeight, config);
        // 保持与原图一致的透明通道设置
        TransformationUtils.setAlpha(toTransform, bitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // The offset uses integer math, outHeight/2 - 2*height/3. In the example it is 150 - 400 =
        // -250, so the top 250 rows fall above the bitmap and are cut off. It is at least
        // outHeight minus the scaled height, so a wide source still reaches the bottom edge.
        matrix.postTranslate(0, Math.max(outHeight - scaleY * toTransform.getHeight(), outHeight / 2- 2 * height / 3));
        applyMatrix(toTransform, bitmap, matrix);
        return bitmap;
    }

    private static Bitmap.Config getNonNullConfig(Bitmap bitmap) {
        // getConfig() can be null for some bitmaps, and ARGB_8888 is used then.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    private static void applyMatrix(Bitmap inBitmap, Bitmap targetBitmap, Matrix matrix) {
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(inBitmap, matrix, DEFAULT_PAINT);
        clear(canvas);
    }


    private static void clear(Canvas canvas) {
        // Detaches the target bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("com.talderex.radio.utils.FitBottomTransformation".getBytes(CHARSET));
    }
}
