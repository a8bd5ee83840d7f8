/*
 * Supplies the image-loading and cache-clearing hooks the Boxing picker calls, all backed by Glide
 * bound to the application context. Thumbnails and plain URIs load center-cropped at the requested
 * size with a default cover placeholder. Raw images go through BitmapTransform, which scales them
 * against a maximum box while keeping the aspect ratio, and report the outcome to an optional
 * callback. clear wipes Glide's disk cache on a background task.
 */
package com.talderex.radio.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BoxingGlideLoader implements IBoxingCacheLoader {
    @Override
    public void displayThumbnail(ImageView imageView, Uri uri, int width, int height) {
            // The application context ties the request to the app's lifetime rather than to the
            // view's screen; the options set here become the defaults of the request manager that
            // Glide.with returns.
            Glide.with(FMApp.getFMApp())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(R.drawable.ic_default_cover)
                                    .centerCrop()
                                    .override(width, height)).load(uri).into(imageView);
    }

    @Override
    public void displayRaw(final ImageView imageView, Uri uri, final int width, final int height,
            final IBoxingCallback callback) {
        // Drops any tag left on the view before Glide attaches this load.
        imageView.setTag(null);
        // With a zero or negative size nothing loads and the callback is never called.
        if (width > 0 && height > 0) {
            RequestOptions requestOptions = new RequestOptions().transform(new BitmapTransform(width, height));
            Glide.with(FMApp.getFMApp()).setDefaultRequestOptions(requestOptions).load(uri).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The callback is optional, and onFail receives null instead of the exception;
                    // returning false leaves Glide's own failure handling for the target in place.
                    if (callback != null) {
                        callback.onFail(null);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Returning false lets Glide still set the drawable on imageView.
                    return false;
                }
            }).into(imageView);
        }
    }

    @Override
    public void displayUri(ImageView imageView, Uri uri, int width, int height) {
        Glide.with(FMApp.getFMApp())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .placeholder(R.drawable.ic_default_cover)
                                .centerCrop()
                                .override(width, height)).load(uri).into(imageView);

    }

    @Override
    public void clear() {
        // Glide's disk cache may only be cleared off the main thread, hence the background task.
        new ClearCache().execute();
    }

    private static class ClearCache extends SafeAsyncTask<Void> {
        @Override
        public Void call() throws Exception {
            Glide.get(FMApp.getFMApp()).clearDiskCache();
            return null;
        }
    }

    private class BitmapTransform extends BitmapTransformation {

        /**
         * Maximum box handed in by displayRaw; the scaling below reads it and the disk cache key
         * is built from it.
         */
        private final int mMaxWidth;
        private final int mMaxHeight;

        BitmapTransform(int maxWidth, int maxHeight) {
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                int outHeight) {

            int targetWidth;
            int targetHeight;

            // Landscape images fix the width and portrait or square ones fix the height; for
            // example, 4000x3000 with a 1080x1920 box gives 1080x810, while 3000x4000 gives
            // 1440x1920, because only the fixed side is held to the box.
            if (toTransform.getWidth() > toTransform.getHeight()) {
                targetWidth = mMaxWidth;
                targetHeight =
                        (int)(mMaxWidth * ((double)toTransform.getHeight() / toTransform.getWidth()));
            } else {
                targetHeight = mMaxHeight;
                targetWidth = (int)(targetHeight * ((double)toTransform.getWidth()
                        / toTransform.getHeight()));
            }

            // toTransform stays Glide's: it puts it back in its pool when a new bitmap is returned.
            Bitmap scaled =
                    Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, false);

            return scaled;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key carries the box size, e.g. "1080x1920", so results cached for different
            // boxes do not collide.
            String cacheString = mMaxWidth + "x" + mMaxHeight;
            messageDigest.update(cacheString.getBytes(StandardCharsets.UTF_8));
        }
    }
}
