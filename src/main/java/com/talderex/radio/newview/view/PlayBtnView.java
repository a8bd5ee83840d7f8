/*
 * A toggle button that slides its inner button between the left margin and the far side of the
 * view. It swaps the play and pause icons at the halfway point while fading them out and back in.
 * Tapping fl_btn flips State through changeState, and callers can also drive playStateOpen and
 * playStateClose directly, with isNeedChange deciding whether OnPlayBtnClickListener is told.
 * mState changes at once, while isAnimationIng blocks taps until the 200 ms slide ends.
 */
package com.talderex.radio.newview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.utils.ThreadManager;
import com.talderex.radio.utils.MiscUtils;

public class PlayBtnView extends FrameLayout {
    /**
     * Animation length in milliseconds, used for both directions.
     */
    private static final int DURATION = 200;
    @BindView(R.id.fl_btn)
    FrameLayout flBtn;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_btn)
    ImageView ivBtn;
    @BindView(R.id.layout_play_button)
    ConstraintLayout layoutPlayButton;
    /**
     * Set before the animation starts, so during a slide it already holds the target state.
     */
    public State mState = State.CLOSE;
    private OnPlayBtnClickListener mOnPlayBtnClickListener;
    /**
     * Set while a slide runs; changeState ignores taps until the last frame clears it.
     */
    private boolean isAnimationIng;
    private Context mContext;
    private boolean isPauseIconReady;
    private boolean isPlayIconReady;

    public PlayBtnView(Context context) {
        super(context);
        init(context);
    }

    public PlayBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The isAnimationIng check is what drops taps during a slide; the public playStateOpen and
     * playStateClose do not check it.
     */
    private synchronized void changeState() {
        if (isAnimationIng) return;
        switch (mState) {
            case OPEN:
                playStateClose(true);
                break;
            case CLOSE:
                playStateOpen(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        flBtn.clearAnimation();
        ivBtn.clearAnimation();
    }

    /**
     * Resets to closed with no animation and no listener call, restoring full opacity and zero
     * translation.
     */
    public void initPlayButton() {
        ivBtn.setAlpha(1f);
        flBtn.setTranslationX(0.0f);
        mState = State.CLOSE;
    }

    /**
     * Does nothing if already open, so repeated calls neither animate nor notify.
     */
    public void playStateOpen(boolean isNeedChange) {
        if (mState == State.OPEN) return;
        mState = State.OPEN;
        showAnimationOpen(isNeedChange);
    }

    public void playStateClose(boolean isNeedChange) {
        if (mState == State.CLOSE) return;
        mState = State.CLOSE;
        showAnimationClose(isNeedChange);
    }

    private void showAnimationClose(boolean isNeedChange) {
        isAnimationIng = true;
        isPlayIconReady = false;

        // Keyframes 0, 0.5 and 1 give a fraction rising from 0 to 1, which moves the button from
        // the far end back to the left margin.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 0.5f, 1.0f);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener((animation) -> {
            float fraction = (float) animation.getAnimatedValue();
            flBtn.setX((float) (getWidth() - flBtn.getWidth() - flBtn.getLeft() * 2.0) * (1 - fraction) +
                FMApp.getFMApp().getResources().getDimension(R.dimen.margin_left_play_btn));
            if (fraction >= 0.5f && !isPlayIconReady) {
                ivBtn.setImageResource(R.drawable.ic_play_btn_white);
                isPauseIconReady = false;
            }
            // Alpha is |1 - 2f|: 1 at the start, 0 at the midpoint where the icon is swapped, and
            // 1 again at the end.
            ivBtn.setAlpha(Math.abs(1.0f - (float) animation.getAnimatedValue() * 2f));
            // On the last frame the flag is cleared, and the listener call, when wanted, is handed
            // to ThreadManager's pool instead of running inside the animation callback.
            if (fraction == 1.0f) {
                isAnimationIng = false;
                ThreadManager.getThreadPool().execute(() -> {
                    if (mOnPlayBtnClickListener != null && isNeedChange) {
                        mOnPlayBtnClickListener.onClose();
                    }
                });
            }
        });
        valueAnimator.start();
    }

    private void showAnimationOpen(boolean isNeedChange) {
        isAnimationIng = true;
        isPauseIconReady = false;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 0.5f, 1.0f);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener((animation) -> {
            float fraction = (float) animation.getAnimatedValue();
            // x = margin + (width - button width - 2 * left) * fraction. Example: width 400,
            // button 100, left 10 and margin 20 end at 20 + 280 = 300.
            flBtn.setX((float) ((FMApp.getFMApp().getResources().getDimension(R.dimen.margin_left_play_btn))
                + (getWidth() - this.flBtn.getWidth() - this.flBtn.getLeft() * 2.0) * fraction));
            // The pause icon is set once, on the first frame at or past halfway.
            if (fraction >= 0.5f && !isPauseIconReady) {
                ivBtn.setImageResource(R.drawable.ic_pause_btn_white);
                isPauseIconReady = true;
            }
            ivBtn.setAlpha(Math.abs(1.0f - (float) animation.getAnimatedValue() * 2f));
            if (fraction == 1.0f) {
                isAnimationIng = false;
                ThreadManager.getThreadPool().execute(() -> {
                    if (mOnPlayBtnClickListener != null && isNeedChange) {
                        mOnPlayBtnClickListener.onOpen();
                    }

                });
            }
        });
        valueAnimator.start();
    }

    @OnClick(R.id.fl_btn)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_btn:
                changeState();
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        mContext = context;
        View v = View.inflate(context, R.layout.view_play_btn, this);
        // Binds the annotated fields and the fl_btn click handler. The view passed here is this
        // view, because inflate with a root returns that root.
        ButterKnife.bind(v);
        // Makes the play button 40% of the screen width, for example 432 px on a 1080 px screen.
        int width = (int) (MiscUtils.getScreenWidth() * 0.4);
        ConstraintLayout.LayoutParams layoutCircleParams =
            (ConstraintLayout.LayoutParams) layoutPlayButton.getLayoutParams();
        layoutCircleParams.width = width;
    }

    public void setOnPlayBtnClickListener(OnPlayBtnClickListener mOnPlayBtnClickListener) {
        this.mOnPlayBtnClickListener = mOnPlayBtnClickListener;
    }




    public enum State {OPEN, CLOSE}



    public interface OnPlayBtnClickListener {
        void onOpen();

        void onClose();
    }
}
