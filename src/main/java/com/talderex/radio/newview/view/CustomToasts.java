/*
 * Shows a short text message as a floating panel window on an Activity's WindowManager, with a
 * slide-in and a shrink-out animation. A MakeText factory builds the view and the layout params.
 * show() adds the view and starts a 300 ms downward slide, and the slide's end callback schedules
 * timerRunnable after the display time. That runnable runs the shrink animation, whose end removes
 * the view. removeView() is also reached from onPause() and destroy(), and it cancels any pending
 * timer. With LENGTH_SHORT the message stays up for about 300 + 2000 + 300 = 2600 ms.
 */
package com.talderex.radio.newview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import com.talderex.radio.R;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.MiscUtils;

public class CustomToasts implements LifecycleObserver, BaseActivity.DestroyListener {

    /**
     * Display times in milliseconds, counted from the end of the slide-in rather than from show().
     */
    public static final int LENGTH_SHORT = 2000;
    public static final int LENGTH_LONG = 3500;
    /**
     * Length in milliseconds of both the slide-in and the shrink-out animations.
     */
    private final long duration = 300;
    /**
     * Posted when the slide-in ends. It shrinks the text view out, which then removes the window,
     * or it removes the window at once if there is no view.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToastView != null) {
                endToastAnimation(toastText);
            } else {
                removeView();
            }
        }
    };
    private View mToastView;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Guards show() so the same view is not added to the window manager twice, which would throw.
     */
    private boolean mIsShow;
    private TextView toastText;
    private int mShowTime = LENGTH_SHORT;
    private Handler mHandler;

    public CustomToasts() {
    }

    private CustomToasts(Context context, CharSequence text, int showTime) {
        mContext = context;
        mShowTime = showTime;
        mIsShow = false;
        // The context must be an Activity; any other Context fails this cast.
        mWindowManager = ((Activity) context).getWindowManager();

        // Registers this object so BaseActivity can call destroy() on it, which takes the window
        // down.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).setDestroyListener(this);
        }

        // Inflated with no parent because the view becomes the root of its own window in show().
        mToastView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_toast, null, false);
        toastText = mToastView.findViewById(R.id.tv_text);
        toastText.setText(text);

        setParams();
    }

    /**
     * 这个是提供外部调用： 普通弹框
     */
    public static CustomToasts MakeText(Context context, CharSequence text) {
        return new CustomToasts(context, text, LENGTH_SHORT);
    }

    /**
     * 这个是提供外部调用：指定时间的弹框
     */
    public static CustomToasts MakeText(Context context, CharSequence text, int showTime) {
        return new CustomToasts(context, text, showTime);
    }

    /**
     * 这个是提供外部调用：普通弹框
     */
    public static CustomToasts MakeText(Context context, int resId) {
        return new CustomToasts(context, context.getString(resId), LENGTH_SHORT);
    }

    /**
     * 这个是提供外部调用：指定时间的弹框
     */
    public static CustomToasts MakeText(Context context, int resId, int showTime) {
        return new CustomToasts(context, context.getString(resId), showTime);
    }

    private void setParams() {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Not touchable and not focusable, so touches and key input reach the activity beneath
        // while the message is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.packageName = mContext.getPackageName();
        // The default placement is top centre; setGravity can replace it.
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Must be called before show(), because the params are handed over only in addView and later
     * changes here are not reapplied.
     */
    public void setGravity(int gravity, int x, int y) {
        mParams.gravity = gravity;
        mParams.x = x;
        mParams.y = y;
    }

    /**
     * Updates the same text view the constructor filled, so it can change the text while the
     * message is showing.
     */
    public void setText(CharSequence text) {
        TextView tvToast = (TextView) (mToastView.findViewById(R.id.tv_text));
        tvToast.setText(text);
    }

    public void setText(int resId) {
        TextView tvToast = (TextView) (mToastView.findViewById(R.id.tv_text));
        tvToast.setText(resId);
    }

    /**
     * Further calls while mIsShow is true do nothing until removeView() clears the flag.
     */
    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            mWindowManager.addView(mToastView, mParams);
            startToastAnimation(mToastView);
        }
    }

    private void startToastAnimation(View view) {
        // Slides the view down from 0 to 80 dp, converted to pixels by MiscUtils.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, MiscUtils.dipToPx(mContext, 80f));
        animator.setDuration(duration);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The handler is created lazily on the thread that delivers the animation
                // callback, then reused for later timers.
                if(mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.postDelayed(timerRunnable, mShowTime);
            }
        });
    }

    /**
     * Shrinks both axes together from full size to zero, then hides the view and removes it from
     * the window.
     */
    private void endToastAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        animatorSet.play(animator2).with(animator1);
        animatorSet.setDuration(duration);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
                removeView();
            }
        });
    }

    /**
     * Acts only while the view is attached to a window, so repeated calls from the timer,
     * onPause() and destroy() after removal do nothing. After removal the window manager reference
     * and the shown flag are cleared.
     */
    public void removeView() {
        if (mToastView != null && mToastView.getParent() != null) {
            mWindowManager.removeView(mToastView);
            // the handler only exists once the show animation has finished
            if (mHandler != null) {
                mHandler.removeCallbacks(timerRunnable);
            }
            mWindowManager = null;
            mIsShow = false;
        }
    }

    /**
     * Takes the message down when the host pauses and drops the window manager and context
     * references.
     */
    public void onPause() {
        removeView();
        if (mWindowManager != null) {
            mWindowManager = null;
            mContext = null;
        }
    }

    /**
     * 退出事件
     */
    @Override
    public void destroy() {
        removeView();
    }
}
