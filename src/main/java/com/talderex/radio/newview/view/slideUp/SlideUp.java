/*
 * Moves a panel along the y axis between shown (translation 0) and hidden (its full height,
 * negative for TOP gravity), either by user drags or by animations. onTouch starts a drag only
 * near the free edge, follows the finger clamped to that range, and on release either hides the
 * panel or springs it back. show and hide animate the same translation through one ValueAnimator,
 * and any new animation, jump or drag cancels the running one first. Each translation change is
 * reported to slide listeners as a percent, and the view's switches between GONE and VISIBLE go to
 * visibility listeners.
 */
package com.talderex.radio.newview.view.slideUp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that the user drags out of sight along its gravity (down for BOTTOM, up for TOP) and
 * back. Built by SlideUpBuilder. Slide listeners get the hidden share in percent (0 shown, 100
 * hidden); visibility listeners get GONE once the panel has slid out and VISIBLE when it comes
 * back.
 */
public class SlideUp implements View.OnTouchListener {

    public enum State {
        HIDDEN, SHOWED
    }

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }

        interface Events extends Slide, Visibility {
        }
    }

    private static final long ANIMATION_DURATION = 300;

    private final View sliderView;
    private final int startGravity;
    private final float touchableArea;
    /**
     * Holds slide and visibility listeners together; each notification filters by interface, so a
     * listener implementing Events gets both kinds.
     */
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * The running animation, or null; kept so a new animation or a drag can cancel it.
     */
    private ValueAnimator animator;
    /**
     * Raw screen y at ACTION_DOWN; each move shifts startTranslation by how far the finger has
     * travelled since then.
     */
    private float startRawY;
    private float startTranslation;
    private boolean dragging;

    SlideUp(SlideUpBuilder builder) {
        sliderView = builder.sliderView;
        startGravity = builder.startGravity;
        // Converted to pixels: the builder's default of 300 dp at density 2 gives 600 px.
        touchableArea = builder.touchableAreaDp * sliderView.getResources().getDisplayMetrics().density;
        listeners.addAll(builder.listeners);
        // Touches are read from alsoScrollView when one is given, but the drag still moves
        // sliderView.
        View touchView = builder.alsoScrollView != null ? builder.alsoScrollView : sliderView;
        touchView.setOnTouchListener(this);
        // Starting hidden only sets GONE and leaves the translation as it is; show() moves the
        // panel to the hidden offset before sliding it in.
        if (builder.startState == State.HIDDEN) {
            sliderView.setVisibility(View.GONE);
        } else {
            sliderView.setVisibility(View.VISIBLE);
            sliderView.setTranslationY(0);
        }
    }

    public void addSlideListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeSlideListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isVisible() {
        return sliderView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Coming from GONE, the panel is first placed at the hidden offset so the animation slides
        // it in from there.
        if (sliderView.getVisibility() != View.VISIBLE) {
            sliderView.setTranslationY(hiddenTranslation());
            sliderView.setVisibility(View.VISIBLE);
            notifyVisibility(View.VISIBLE);
        }
        // Also runs when the panel is already visible, so a panel left halfway settles back at 0.
        animateTo(0);
    }

    public void hide() {
        // GONE is set by the animation's end listener through onHidden, and only if the animation
        // is not canceled.
        animateTo(hiddenTranslation());
    }

    public void showImmediately() {
        cancelAnimation();
        sliderView.setTranslationY(0);
        if (sliderView.getVisibility() != View.VISIBLE) {
            sliderView.setVisibility(View.VISIBLE);
            notifyVisibility(View.VISIBLE);
        }
        notifySlide(0);
    }

    public void hideImmediately() {
        cancelAnimation();
        sliderView.setTranslationY(hiddenTranslation());
        onHidden();
    }

    private float hiddenTranslation() {
        int height = sliderView.getHeight();
        // Uses the current height, so before the first layout (height 0) the hidden offset is 0.
        return startGravity == Gravity.TOP ? -height : height;
    }

    private float percentOf(float translation) {
        int height = sliderView.getHeight();
        // A panel with height 0 counts as fully shown instead of dividing by zero.
        if (height == 0) {
            return 0;
        }
        // Share of the height moved off, the same for either gravity: translation -150 with height
        // 600 gives 25.
        return Math.abs(translation) * 100f / height;
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(final float target) {
        cancelAnimation();
        // Starts from the current translation, so an animation begun mid-drag or mid-animation
        // goes on from there and still takes the full 300 ms.
        animator = ValueAnimator.ofFloat(sliderView.getTranslationY(), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            sliderView.setTranslationY(value);
            notifySlide(percentOf(value));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel() also calls onAnimationEnd, so this flag keeps a canceled hide from
            // setting GONE.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A nonzero target means a hide; only a hide that ran to its end calls onHidden.
                if (!canceled && target != 0) {
                    onHidden();
                }
            }
        });
        animator.start();
    }

    private void onHidden() {
        notifySlide(100);
        if (sliderView.getVisibility() != View.GONE) {
            sliderView.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        }
    }

    private void notifySlide(float percent) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener instanceof Listener.Slide) {
                ((Listener.Slide) listener).onSlide(percent);
            }
        }
    }

    private void notifyVisibility(int visibility) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener instanceof Listener.Visibility) {
                ((Listener.Visibility) listener).onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * A drag starts only within touchableArea of the panel's free edge: its top for BOTTOM, its
     * bottom for TOP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distance of the touch from the free edge in the touched view's coordinates: for
                // BOTTOM, y 120 with translation 0 is 120 px below the top edge; for TOP it is
                // measured up from height plus translation.
                float fromEdge = startGravity == Gravity.TOP
                        ? sliderView.getHeight() + sliderView.getTranslationY() - event.getY()
                        : event.getY() - sliderView.getTranslationY();
                // Returning false lets the view handle this touch itself.
                if (fromEdge > touchableArea) {
                    return false;
                }
                // A running animation is stopped so the finger takes over from the current
                // translation.
                cancelAnimation();
                dragging = true;
                startRawY = event.getRawY();
                startTranslation = sliderView.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float translation = startTranslation + event.getRawY() - startRawY;
                float hidden = hiddenTranslation();
                // Clamps between 0 and the hidden offset: for BOTTOM with height 600, a raw 700
                // becomes 600 and -50 becomes 0; for TOP the range is -600 to 0.
                translation = hidden < 0 ? Math.max(hidden, Math.min(0, translation))
                        : Math.min(hidden, Math.max(0, translation));
                sliderView.setTranslationY(translation);
                notifySlide(percentOf(translation));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only drags that this listener started are finished here.
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Past a third of the way out the panel goes, else it springs back.
                if (percentOf(sliderView.getTranslationY()) > 100f / 3) {
                    hide();
                } else {
                    animateTo(0);
                }
                return true;
            default:
                return false;
        }
    }
}
