/*
 * Vertical container that inflates a blur layout and, at most once, fills its background image
 * with a blurred copy of a supplied drawable. setBlurBackground blurs on the calling thread. It
 * then posts a task, delayed 100 ms, that resizes the background area and fades the blurred image
 * in. hideCoverAndMask hides the two overlay views, and setBlurBackgroundByUrl only records a
 * height.
 */
package com.talderex.radio.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.utils.BlurUtils;

public class BlurView extends LinearLayout {
    private Context context;
    private RelativeLayout rlBlurBackground;
    private ImageView ivBlurBackground;
    private View viewCover;
    private View viewMask;

    private int blurHeight;
    /**
     * Set only after a blur succeeds, so later calls are ignored. A null blur result leaves it
     * false, so a later call can try again.
     */
    private boolean isSetBlurBackground = false;

    public BlurView(Context context) {
        super(context);
        this.iniComponent(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iniComponent(context);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;

        this.setOrientation(LinearLayout.VERTICAL);

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        // Inflated with no parent, so the layout's root parameters are not applied, and addView
        // then gives it this LinearLayout's default parameters.
        View v = layoutInflater.inflate(R.layout.layout_blur_view, null, false);

        rlBlurBackground = (RelativeLayout) v.findViewById(R.id.rlBlurBackground);
        ivBlurBackground = (ImageView) v.findViewById(R.id.ivBlurBackground);
        viewCover = v.findViewById(R.id.viewCover);
        viewMask = v.findViewById(R.id.viewMask);

        this.addView(v);
    }

    public void hideCoverAndMask() {
        viewCover.setVisibility(View.GONE);
        viewMask.setVisibility(View.GONE);
    }

    public void setBlurBackgroundByUrl(String coverUrl, int blurHeight) {
        this.blurHeight = blurHeight;
    }

    public void setBlurBackground(Drawable drawable, final int headViewHeight) {
        if (drawable != null && !isSetBlurBackground) {
            // The drawable must be a BitmapDrawable or this cast throws. The blur runs on the
            // caller's thread before anything is posted.
            final Bitmap bitmap = BlurUtils.blur(context, ((BitmapDrawable) drawable).getBitmap(), 8);
            if (bitmap != null) {
                isSetBlurBackground = true;
                // Posting to the view runs the update on the UI thread after a 100 ms delay.
                rlBlurBackground.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable bluredDrawable = new BitmapDrawable(getResources(), bitmap);
                        // Background height is the header height plus the action bar dimension;
                        // for example, 400 + 56 = 456 px if that dimension resolves to 56 px, with
                        // any fraction dropped by the cast.
                        rlBlurBackground.getLayoutParams().height = headViewHeight +
                                (int) context.getResources().getDimension(R.dimen.action_bar_height);

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setInterpolator(new LinearInterpolator());
                        alphaAnimation.setRepeatCount(Animation.INFINITE);
                        alphaAnimation.setDuration(700);
                        // This replaces the INFINITE count set above, so the fade plays once over
                        // 700 ms.
                        alphaAnimation.setRepeatCount(0);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The image is swapped in as the fade starts from alpha 0, so it
                                // appears gradually instead of at full opacity.
                                ivBlurBackground.setImageDrawable(bluredDrawable);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        ivBlurBackground.startAnimation(alphaAnimation);

                    }
                }, 100);
            }
        }
    }
}
