/*
 * Shows one ad, either as a scaled image or as a playing video, and reports monitor URLs and load
 * results to a listener. Once content is shown it starts the AdHandler countdown. updateView
 * stores the ad and listener, reports the creation monitor URLs at once, and waits for the next
 * global layout so the view's measured size is known before loading. A non-empty videoUrl takes
 * the video path; otherwise the first content URL is loaded as a bitmap through the task executor.
 * An image signals success after its fade-in ends, and a video signals it once the player is
 * prepared and started. skip, releaseView and releaseResource stop the ticking and free the shown
 * content.
 */
package com.talderex.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.scaleablevideoview.ScalableType;
import com.talderex.ad.scaleablevideoview.ScalableVideoView;
import com.talderex.ad.utils.L;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class AdView extends RelativeLayout {
    private static final String TAG = "AdView";
    private ImageView mAdContent;
    private ScalableVideoView mAdVideo;
    private DoubanAd mDoubanAd;
    /**
     * Replaced on each onSuccess; removeHandler clears its pending messages and drops it.
     */
    private AdHandler mAdHandler;
    private DoubanAdListener mAdListener;

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views come from the container layout that init inflates.
        mAdContent = (ImageView) findViewById(R.id._ad_image_);
        mAdVideo = (ScalableVideoView) findViewById(R.id._ad_video_);
    }

    private void init(Context context) {
        // With attachToRoot set to true, the layout's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout._ad_container_, this, true);
    }

    public void updateView(final DoubanAd doubanAd, final DoubanAdListener listener, final String adShowType) {
        mDoubanAd = doubanAd;
        mAdListener = listener;
        // The listener removes itself on its first call, so content loads once per updateView,
        // after layout has set the measured size that setBitmap uses.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 on; older versions only
                        // have the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (!TextUtils.isEmpty(doubanAd.videoUrl)) {
                            doLoadVideo(doubanAd, listener, adShowType);
                        } else {
                            doLoadBitmap(doubanAd, listener);
                        }
                    }
                }
        );
        // Runs at once, before any content loads, so the general monitor URLs are reported even if
        // loading later fails.
        recordOnCreate(doubanAd);
    }

    private void recordOnCreate(DoubanAd doubanAd) {
        if (mAdListener != null) {
            mAdListener.onAdExposureMoniter(doubanAd.monitorUrls);
        }
    }

    private void doLoadBitmap(final DoubanAd doubanAd, final DoubanAdListener listener) {
        // Only the first content URL is used, so the list must not be empty.
        final String url = doubanAd.contentUrls.get(0);
        L.d(TAG, "load bitmap url=" + url);
        TaskExecutor.getInstance().execute(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return DoubanAdManager.getInstance().loadBitmap(url);
            }
        }, new TaskExecutor.TaskCallback<Bitmap>() {
            @Override
            public void onTaskSuccess(Bitmap o, Bundle responseBundle, Object tag) {
                // A result that arrives after the activity has finished, or when the context is
                // not an Activity, is dropped without calling the listener.
                if (!checkValid()) {
                    return;
                }
                if (o == null) {
                    onFail(listener, doubanAd.id, false, -1, "decode bitmap=null");
                } else {
                    setBitmap(o, listener);
                }
            }

            @Override
            public void onTaskFailure(Throwable t, Bundle responseBundle) {
                if (!checkValid()) {
                    return;
                }
                onFail(listener, doubanAd.id, false, -1, t.getMessage());
            }
        }, getContext());
    }

    /**
     * A context that is not an Activity always counts as invalid.
     */
    private boolean checkValid() {
        if (getContext() instanceof Activity) {
            return !((Activity) getContext()).isFinishing();
        }
        return false;
    }

    private void setBitmap(Bitmap bitmap, DoubanAdListener listener) {
        mAdContent.setVisibility(View.VISIBLE);
        mAdVideo.setVisibility(View.GONE);
        // The listener can refuse display based on the bitmap's size. In that case no matrix,
        // animation or countdown starts, though the image view has already been made visible.
        if (!onBitmapLoaded(bitmap, listener)) {
            return;
        }

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        Matrix matrix = new Matrix();
        // The width always fills the view; for example, a 1080x1920 view and a 540x800 bitmap give
        // a scale of 2.
        float scale = (float) parentWidth / bitmap.getWidth();
        if (mDoubanAd.isFullScreen) {
            // Full-screen ads stretch each axis on its own: in the example the height factor is
            // 1920/800 = 2.4.
            matrix.setScale(scale, (float) parentHeight / bitmap.getHeight());
        } else {
            matrix.setScale(scale, scale);
            // Otherwise the aspect ratio is kept and the image is centred vertically: 800*2 =
            // 1600, so the offset is (1920-1600)/2 = 160, using integer division.
            matrix.postTranslate(0, (parentHeight - (int) (bitmap.getHeight() * scale)) / 2);
        }
        mAdContent.setScaleType(ImageView.ScaleType.MATRIX);
        mAdContent.setImageMatrix(matrix);
        L.d(TAG, "setBitmap, parent width=" + parentWidth + ", height=" + parentHeight
                + ", matrix=" + matrix);
        mAdContent.setImageBitmap(null);
        mAdContent.setImageBitmap(bitmap);
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.ad_fade_in_);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Success and the countdown start only when the fade-in ends, not when the bitmap
                // is set.
                onSuccess(listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAdContent.startAnimation(animation);
    }


    private void doLoadVideo(final DoubanAd doubanAd, final DoubanAdListener listener, String adShowType) {
        final String url = doubanAd.videoUrl;
        L.d(TAG, "load video url=" + url);

        // If the manager has no cached file, this fails with code -1 and shows nothing.
        FileInputStream fileInputStream = DoubanAdManager.getInstance().getVideoPath(url);
        if (fileInputStream == null) {
            onFail(listener, doubanAd.id, true, -1, "cannot get video file");
            return;
        }
        mAdContent.setVisibility(View.GONE);
        mAdVideo.setVisibility(View.VISIBLE);
        // Ads that are not full-screen keep whatever scalable type the view already has.
        if (doubanAd.isFullScreen) {
            mAdVideo.setScalableType(ScalableType.FIT_XY);
        }

        mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e(TAG, "video play error, what=" + what + ", extra=" + extra);
                onFail(listener, doubanAd.id, true, what, String.valueOf(extra));
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        mAdVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sound off sets the volume to 0 but still plays the audio track.
                mAdVideo.setVolume(doubanAd.isSoundOn ? 1f : 0f);

                mp.setLooping(false);
                mAdVideo.start();
                // For video, success fires when playback starts, so the onAdTick countdown runs
                // alongside playback.
                onSuccess(listener);
            }
        });

        mAdVideo.setOnVideoSizeChangedListener(new ScalableVideoView.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // The listener's result is ignored here, whereas for bitmaps a false result stops
                // display.
                AdView.this.onVideoLoaded(width, height, listener);
            }
        });

        try {
            // The player gets the stream's file descriptor, so the stream has to stay open during
            // playback; it is not closed here.
            mAdVideo.setVideoPath(fileInputStream.getFD());
        } catch (IOException e) {
            onFail(listener, doubanAd.id, true, -1, e.getMessage());
        }
    }

    private void onFail(DoubanAdListener listener, String id, boolean isVideo, int code,
                        String errorStr) {
        if (listener != null) {
            listener.onLoadAdFailed(id, isVideo, code, errorStr);
        }
    }

    private void onSuccess(DoubanAdListener adListener) {
        if (adListener != null) {
            adListener.onLoadAdSuccess();
        }
        // The handler holds the context weakly and plays the countdown for the ad stored in
        // mDoubanAd.
        mAdHandler = new AdHandler(getContext(), mAdVideo, mDoubanAd, adListener);
        mAdHandler.start();
    }

    private boolean onBitmapLoaded(Bitmap bitmap, DoubanAdListener listener) {
        if (listener != null) {
            // Without a listener, display always goes ahead.
            return listener.onResourceLoaded(bitmap.getWidth(), bitmap.getHeight());
        } else {
            return true;
        }
    }

    private boolean onVideoLoaded(int width, int height, DoubanAdListener listener) {
        if (listener != null) {
            return listener.onResourceLoaded(width, height);
        } else {
            return true;
        }
    }

    public void releaseView() {
        if (mAdContent != null) {
            if (mAdContent.getAnimation() != null) {
                mAdContent.clearAnimation();
            }
            // The drawable is detached before its bitmap is recycled, so the view never draws a
            // recycled bitmap.
            Drawable drawable = mAdContent.getDrawable();
            mAdContent.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (mAdVideo != null) {
            mAdVideo.stopPlayback();
        }
    }

    public void releaseResource() {
        removeHandler();
        // Stops the countdown and releases the manager's resources; the shown image and video are
        // left for releaseView.
        DoubanAdManager.getInstance().release();
    }

    public void skip() {
        // Pending ticks are cancelled before the report, so no later tick sends a second
        // dismissal; true marks a user skip.
        removeHandler();
        if (mAdListener != null) {
            mAdListener.onAdDismissed(true);
        }
    }

    public void removeHandler() {
        // After the first call the field is null, so further calls do nothing.
        if (mAdHandler != null) {
            mAdHandler.removeCallbacksAndMessages(null);
            mAdHandler = null;
        }
    }
}
