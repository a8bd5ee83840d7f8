/*
 * Image helpers for the app, split across two loaders: Glide handles the Context-based,
 * target-based and white-transform loads, while Universal Image Loader (ImageLoader) serves the
 * option-set loads, avatars and the scroll-pause listener. The five public option sets are built
 * once at class load by private builders and differ only in memory caching, pixel format,
 * placeholder and fade-in. The rest are standalone bitmap tools: sampled file decoding, circle
 * cropping, view snapshots, and a background fetch whose bitmap is delivered on the UI thread
 * through GetBitmapListener.
 */
package com.talderex.radio.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.utils.ThreadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;

public class ImageUtils {

    /**
     * Fade-in length in milliseconds for FadeInBitmapDisplayer; it is a compile-time constant, so
     * it is ready before the option fields below are initialised.
     */
    private static final int FADE_IN_DURATION = 300;

    /**
     * These option sets apply only to ImageLoader calls; none of the Glide methods read them.
     */
    public static final DisplayImageOptions DEFAULT_IMAGE_OPTIONS = getImageOptions();

    public static final DisplayImageOptions DEFAULT_CACHE_IMAGE_OPTIONS = getCacheImageOptions();

    public static final DisplayImageOptions DEFAULT_IMAGE_FADEIN_OPTIONS = getImageFadeInOptions();

    public static final DisplayImageOptions DEFAULT_CACHE_IMAGE_FADEIN_OPTIONS = getCacheImageFadinOptions();

    public static final DisplayImageOptions DEFAULT_IMAGE_AVATAR_OPTIONS = getAvatarImageOptions();

    /**
     * Reads the context from the view, so a null view throws; an empty url shows the default cover
     * through the four-argument overload.
     */
    public static void displayImage(String url, ImageView imageView) {
        displayImage(imageView.getContext(), url, imageView, R.drawable.ic_default_cover);
    }

    public static void displayWhiteImage(String url, ImageView imageView) {
        // An empty url leaves whatever the view already shows untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(imageView.getContext()).
                setDefaultRequestOptions(new RequestOptions().error(R.drawable.ic_default_cover)).
                load(url).
                listener(null).
                transform(new WhitePictureTransform()).into(imageView);
    }

    public static void displayImage(String url, ImageView imageView, boolean useCache, boolean fadeIn) {
        // Picks one of four prebuilt sets: useCache adds memory caching, and fadeIn adds a 300 ms
        // fade plus ARGB_8888 instead of RGB_565.
        if (useCache) {
            if (fadeIn) {
                ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_CACHE_IMAGE_FADEIN_OPTIONS);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_CACHE_IMAGE_OPTIONS);
            }
        } else {
            if (fadeIn) {
                ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_IMAGE_FADEIN_OPTIONS);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_IMAGE_OPTIONS);
            }
        }
    }

    public static void displayCircleImage(Context context, String url, ImageView imageView, int defaultResId) {
        // The disk cache is turned off, so each load goes back to the source; the default resource
        // serves as both placeholder and error image.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).error(defaultResId).placeholder(defaultResId))
                .load(url)
                .into(imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId) {
        // Unlike the five-argument overload, an empty url here still resets the view to the
        // default image.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        displayImage(context, url, imageView, defaultResId, null);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId, RequestListener listener) {
        // Returns without touching the view, and without calling the listener, when the url is
        // empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).
                setDefaultRequestOptions(new RequestOptions().error(defaultResId).placeholder(defaultResId)).
                load(url).
                listener(listener).into(imageView);
    }

    public static void displayImage(Context context, int resourceId, ImageView imageView, int defaultResId, RequestListener listener) {
        Glide.with(context).
                setDefaultRequestOptions(new RequestOptions().error(defaultResId).placeholder(defaultResId)).
                load(resourceId).
                listener(listener).into(imageView);
    }

    /**
     * Delivers a plain bitmap to the caller's target with no placeholder or error image.
     */
    public static void displayImage(Context context, String url, Target<Bitmap> target) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()).asBitmap().load(url).into(target);
    }

    public static void displayRoundImageFitBottom(Context context, String url, Target<Bitmap> target, FitBottomTransformation transformation) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .dontTransform().transform(transformation)).asBitmap().load(url).into(target);
    }

    public static void displayAvatar(String url, ImageView imageView) {
        // Avatars are cached in memory and on disk in ARGB_8888, with the user_avatar drawable for
        // loading, failure and empty urls.
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_IMAGE_AVATAR_OPTIONS);
    }

    private static DisplayImageOptions getImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; IN_SAMPLE_INT downsamples
        // by whole factors while decoding; and with no memory cache each display decodes again
        // from disk.
        builder.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.ic_default_cover).showImageOnFail(R.drawable.ic_default_cover)
                .showImageForEmptyUri(R.drawable.ic_default_cover).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0);
        return builder.build();
    }

    private static DisplayImageOptions getRoundedImageOptions(int cornerRadius, int resId) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Same as the default set, except the caller's resource is shown in every non-loaded state
        // and RoundedBitmapDisplayer clips corners to cornerRadius.
        builder.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(resId).showImageOnFail(resId).showImageForEmptyUri(resId).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(cornerRadius)).delayBeforeLoading(0);
        return builder.build();
    }

    private static DisplayImageOptions getAvatarImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.user_avatar).showImageOnFail(R.drawable.user_avatar)
                .showImageForEmptyUri(R.drawable.user_avatar).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0);
        return builder.build();
    }

    private static DisplayImageOptions getCacheImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.ic_default_cover).showImageOnFail(R.drawable.ic_default_cover)
                .showImageForEmptyUri(R.drawable.ic_default_cover).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0);
        return builder.build();
    }

    private static DisplayImageOptions getImageFadeInOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.ic_default_cover).showImageOnFail(R.drawable.ic_default_cover)
                .showImageForEmptyUri(R.drawable.ic_default_cover).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0)
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION));
        return builder.build();
    }

    private static DisplayImageOptions getCacheImageFadinOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.ic_default_cover).showImageOnFail(R.drawable.ic_default_cover)
                .showImageForEmptyUri(R.drawable.ic_default_cover).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0)
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION));
        return builder.build();
    }

    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        // Casts the application context, so this throws ClassCastException unless the application
        // object is an FMApp.
        return ((FMApp) context.getApplicationContext()).getImageLoaderConfiguration();
    }

    public static Bitmap loadImageBitmapFromFile(final Context context, final String path) {
        // -1 for both sizes means decode at full resolution.
        return loadImageBitmapFromFile(context, path, -1, -1);
    }

    public static Bitmap loadImageBitmapFromFile(final Context context, final String path, final int requestWidth, final int requestHeight) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the exact pair (-1, -1) skips the bounds pass; any other pair goes through the
        // measuring decode.
        if (requestWidth == -1 && requestHeight == -1) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
        } else {
            // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
            // outHeight and returns no pixels; the flag must be cleared before the real decode.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Downsampling happens only when the image is larger than the request in both
            // dimensions. For example, a 4000x3000 file requested at 1000x1000 gives ratios 4.0
            // and 3.0, so inSampleSize is (int) 3.0 = 3; the smaller ratio keeps both sides at or
            // above the request.
            if (requestWidth < options.outWidth && requestHeight < options.outHeight) {
                options.inSampleSize = (int) Math.min(options.outWidth / (float) requestWidth, options.outHeight
                        / (float) requestHeight);
            } else {
                options.inSampleSize = 1;
            }
        }
        // Returns null when the file cannot be decoded as well as when it is missing.
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    public static Bitmap getCircleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }

        // The radius is half the shorter side, so a 200x100 source gives radius 50 and a 100x100
        // output.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 2.0f;
        Bitmap output = Bitmap.createBitmap((int) (radius * 2), (int) (radius * 2), Bitmap.Config.ARGB_8888);
        // The shader is anchored at the source's origin, so the circle shows the top-left square
        // of the source (the left 100x100 in the example); MIRROR tiling only matters outside the
        // source's bounds, which this circle never reaches.
        BitmapShader shader = new BitmapShader (source,  BitmapShader.TileMode.MIRROR, BitmapShader.TileMode.MIRROR);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    public static AbsListView.OnScrollListener createScrollListener() {
        // Pauses ImageLoader work during both touch scrolling and flings, and resumes it when
        // scrolling stops.
        return new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
    }

    public static void startAlphaAnimation(final View view, float from, float to, int duration,  AnimatorListenerAdapter listenerAdapter) {
        // Animates the view's "alpha" property from the given start value to the given end value
        // over the given milliseconds; the listener is optional.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        if (listenerAdapter != null) {
            animator.addListener(listenerAdapter);
        }
        animator.start();
    }

    public static void setCompactableBackground(View view, Drawable drawable) {
        // View.setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        // Needs a laid-out view, because createBitmap throws for a width or height of 0.
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);

        Drawable background = view.getBackground();
        // With no background, the canvas is filled white first so transparent parts of the view
        // come out white in the snapshot rather than transparent.
        if (background != null) {
            background.draw(canvas);
        } else{
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return bm;
    }

    public static void getBitmapFromUrl(final Activity activity, final String url, final GetBitmapListener listener) {
        // An empty url returns at once and the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // future.get() blocks until Glide finishes, so the load runs on the pool rather than the
        // calling thread.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FutureTarget<Bitmap> future = Glide.with(activity)
                            .asBitmap()
                            .load(url)
                            .submit();
                    // On any failure the exception is only printed and the listener is not called,
                    // so callers cannot assume a callback.
                    doMainUiRunnable(activity, listener, future.get());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, passing this runnable to the pool's
                    // cancel.
                    ThreadManager.getThreadPool().cancel(this);
                }
            }
        });
    }

    private static void doMainUiRunnable(final Activity activity, final GetBitmapListener listener, final Bitmap bitmap) {
        // Hands the bitmap to the listener on the activity's UI thread, so the callback may touch
        // views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.getBitmap(bitmap);
            }
        });
    }

    public interface GetBitmapListener {
        void getBitmap(Bitmap bitmap);
    }
}
