/*
 * Combines a circular progress view with a cover image and a pause button, all inflated from one
 * layout. Once the view is laid out, the cover and the pause button are sized to the circle's
 * inner diameter, and only after that does setCoverDrawable take effect. play, pause and stop
 * drive the progress view's interval animation and show or hide the pause button. Taps are
 * forwarded to an OnToggleListener: the pause button reports a pause click and the cover reports a
 * play click. The cover can show a caller-supplied image, a default image or a loading image.
 */
package com.talderex.radio.ui.mediaplay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.OnToggleListener;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.view.CircleProgressBarView;

public class CircleProgressBar extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = CircleProgressBar.class.getSimpleName();
    private static final int MAX_MARGIN = 50;
    private final ImageView cover;
    private final ImageView pause;
    private final CircleProgressBarView progressBarView;
    private OnToggleListener listener;
    /**
     * Inner radius of the circle in pixels; it stays 0 until the first layout pass after a size
     * change, and setCoverDrawable checks it.
     */
    private int radius;
    /**
     * Both drawables are supplied by the caller; while they are null, loading and setDefaultCover
     * do nothing.
     */
    private Drawable loadingDrawable;
    private Drawable defaultCoverDrawable;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children direct children here, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.circle_progressbar, this, true);
        progressBarView = (CircleProgressBarView) findViewById(R.id.circle_progressbar_view);
        cover = (ImageView) findViewById(R.id.img_player_cover);
        pause = (ImageView) findViewById(R.id.btn_player_pause);

        cover.setOnClickListener(this);
        pause.setOnClickListener(this);
    }

    /**
     * Once the progress circle has been laid out, resizes the cover and the pause
     * button to the inner diameter of the circle.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizing is deferred to the next global layout, where the progress view's radius and
        // outline thickness are read.
        final ViewTreeObserver observer = progressBarView.getViewTreeObserver();


        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Half the outline thickness is taken off; a radius of 100 with a
                            // thickness of 10 gives 95, and each child becomes 190 square.
                            radius = progressBarView.getRadius() -
                                    progressBarView.getOutlineThickness() / 2;
                            resizeChildView(cover, radius * 2);
                            resizeChildView(pause, radius * 2);

                            // The listener removes itself after one run, so each size change
                            // resizes the children once; API 16 renamed the removal method, and
                            // older versions use the deprecated name.
                            if (Build.VERSION.SDK_INT >= 16) {
                                progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                        this);
                            } else {
                                progressBarView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ImageView getCover() {
        return cover;
    }

    private void resizeChildView(View view, int size) {
        // The child must already have layout params from the inflated layout; setting both sides
        // makes the child square.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = size;
        lp.width = size;
        view.setLayoutParams(lp);
    }

    public void setCoverDrawable(Drawable drawable, boolean animated) {
        // Calls made before layout has set the radius are dropped, not queued.
        if (radius > 0) {
            cover.clearAnimation();
            // clearAnimation cancels a running loading animation first, and clearing to null
            // before setting the new drawable makes the view apply it again even when the same
            // drawable is passed.
            cover.setImageDrawable(null);
            cover.setImageDrawable(drawable);
            if (animated) {
                // Fades the cover from 10% to full opacity over the platform's long animation
                // time.
                ImageUtils.startAlphaAnimation(cover,
                        0.1f, 1f,
                        getResources().getInteger(android.R.integer.config_longAnimTime),
                        null);
            }
        }
    }

    public Drawable getCoverDrawable() {
        return cover.getDrawable();
    }

    public void setDefaultCover(boolean animated) {
        if (defaultCoverDrawable != null) {
            cover.clearAnimation();
            cover.setImageDrawable(null);
            cover.setImageDrawable(defaultCoverDrawable);
            if (animated) {
                ImageUtils.startAlphaAnimation(cover,
                        0.1f, 1f,
                        getResources().getInteger(android.R.integer.config_longAnimTime),
                        null);
            }
        }
    }

    public void setDefaultCoverDrawable(Drawable drawable) {
        defaultCoverDrawable = drawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public void loading() {
        if (loadingDrawable != null) {
            cover.clearAnimation();
            cover.setImageDrawable(loadingDrawable);
            // The linear interpolator runs the loading animation at a constant speed instead of
            // the default easing.
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.player_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            cover.startAnimation(operatingAnim);
        }
    }

    public void pause() {
        pause(true);
    }

    /**
     * Both pause variants pause the interval animation; resetProgress only decides whether the
     * pause button is shown (true) or hidden (false).
     */
    public void pause(boolean resetProgress) {
        progressBarView.pauseIntervalAnimation();

        if (resetProgress) {
            pause.setVisibility(VISIBLE);
        } else {
            pause.setVisibility(INVISIBLE);
        }
    }

    public void play() {
        progressBarView.startIntervalAnimation();
        // Playing always hides the pause button.
        pause.setVisibility(INVISIBLE);
    }

    /**
     * Handles the button the same way as pause(boolean), but stops the interval animation instead
     * of pausing it.
     */
    public void stop(boolean resetProgress) {
        progressBarView.stopIntervalAnimation();

        if (resetProgress) {
            pause.setVisibility(VISIBLE);
        } else {
            pause.setVisibility(INVISIBLE);
        }
    }

    public void setIntervalTime(long intervalTime) {
        progressBarView.setIntervalTime(intervalTime);
    }

    public void setPassedTime(long passedTime) {
        progressBarView.setPassedTime(passedTime, true);
    }

    public void reset() {
        // Hides the pause button and restores the default cover without a fade; if no default
        // drawable is set, the current cover stays.
        stop(false);
        setDefaultCover(false);
    }

    @Override
    public void onClick(View view) {
        // Only the pause button and the cover register this handler in the constructor, and with
        // no listener set, taps are ignored.
        if (view == pause) {
            if (listener != null) {
                listener.onPauseClick();
            }
        } else if (view == cover) {
            if (listener != null) {
                listener.onPlayClick();
            }
        }
    }

    /**
     * set night model
     */
    public void setNightMode(boolean night) {

        // Each branch sets the same five properties, so switching modes fully replaces the
        // previous mode's colors and images.
        if (night) {
            progressBarView.setOutlineColor(getResources().getColor(R.color.circle_outline_night_model));
            progressBarView.setProgressColor(getResources().getColor(R.color.circle_progress_night_model));
            progressBarView.setThumbNail(R.drawable.thumbnail_night_mode);
            pause.setImageResource(R.drawable.ic_action_play_night_model);
            pause.setBackgroundResource(R.drawable.pause_night_model);

        } else {

            progressBarView.setOutlineColor(getResources().getColor(R.color.circle_outline));
            progressBarView.setProgressColor(getResources().getColor(R.color.circle_progress));
            progressBarView.setThumbNail(R.drawable.thumbnail);
            pause.setImageResource(R.drawable.ic_action_play);
            pause.setBackgroundResource(R.drawable.pause);
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }
}
