/*
 * A Glide bitmap transformation that replaces each loaded image with
 * FMBitmapUtils.convertGreyImg's result, ignoring the pool and target size. Its disk cache key is
 * the class name, so transformed results are cached apart from untransformed ones.
 */
package com.talderex.radio.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class WhitePictureTransform extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return FMBitmapUtils.convertGreyImg(toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("com.talderex.radio.utils.WhitePictureTransform".getBytes(CHARSET));
    }
}
