/*
 * Reveals text on a TextView by fading its characters in one at a time in random order.
 * animateTextFireworks wraps the text in a SpannableString with one color span per character, all
 * starting transparent. It then drives the group's progress from 0 to 1 through an ObjectAnimator
 * and the custom Property. Each animation frame sets the spannable on the view again so the
 * changed alphas are shown, and when the animation ends or is cancelled the plain text is set
 * back, dropping the spans.
 */
package com.talderex.frodo.utils.span;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 文字出现的效果
 */

public class TextFireworks {

    /**
     * Lets ObjectAnimator push animated float values into FireworksSpanGroup.setProgress.
     */
    private static final Property<FireworksSpanGroup, Float> FIREWORKS_GROUP_PROGRESS_PROPERTY
            = new Property<FireworksSpanGroup, Float>(Float.class, "FIREWORKS_GROUP_PROGRESS_PROPERTY") {
        @Override
        public Float get(FireworksSpanGroup group) {
            return group.getProgress();
        }

        @Override
        public void set(FireworksSpanGroup group, Float value) {
            group.setProgress(value);
        }
    };

    public static void animateTextFireworks(final TextView textView, final CharSequence textString, long duration, int color) {
        // Null or empty text leaves the view untouched.
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        final SpannableString textSpannableString = new SpannableString(textString);

        // Covers indices 0 to length-1 inclusive, one span per character.
        FireworksSpanGroup spanGroup = buildFireworksSpanGroup(0, textString.length() - 1, textSpannableString, color);
        ObjectAnimator animator = ObjectAnimator.ofFloat(spanGroup, FIREWORKS_GROUP_PROGRESS_PROPERTY, 0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Setting the same spannable again on each frame makes the view show the alphas
                // that setProgress just changed.
                textView.setText(textSpannableString);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the original text so the view no longer holds the animation spans.
                textView.setText(textString);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textView.setText(textString);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private static FireworksSpanGroup buildFireworksSpanGroup(int start, int end, SpannableString textSpannableString, int color) {
        FireworksSpanGroup spanGroup = new FireworksSpanGroup();
        for (int i = start; i <= end; i++) {
            MutableForegroundColorSpan span = new MutableForegroundColorSpan(0, color);
            spanGroup.addSpan(span);
            // SPAN_EXCLUSIVE_EXCLUSIVE over [i, i+1) ties each span to exactly one character.
            textSpannableString.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spanGroup.init();
        return spanGroup;
    }

    private static final class FireworksSpanGroup {
        private final ArrayList<MutableForegroundColorSpan> mSpans;
        private final float mProgress = 0;

        private FireworksSpanGroup() {
            mSpans = new ArrayList<>();
        }

        public void addSpan(MutableForegroundColorSpan span) {
            // Spans start fully transparent, so the text stays invisible until progress rises.
            span.setAlpha(0);
            mSpans.add(span);
        }

        public void init() {
            // Shuffling sets the random order in which setProgress reveals the characters.
            Collections.shuffle(mSpans);
        }

        public void setProgress(float progress) {
            int length = mSpans.size();
            // Scales progress from 0..1 up to a count of spans. In shuffled order, each whole unit
            // fully shows one span, the fraction sets the next span's alpha, and the remaining
            // spans stay at 0. With 4 spans and progress 0.625, the scaled value 2.5 gives alphas
            // 255, 255, 127, 0.
            progress *= length * 1.f;
            for (int i = 0; i < length; i++) {
                MutableForegroundColorSpan span = mSpans.get(i);
                if (progress >= 1f) {
                    span.setAlpha(255);
                    progress -= 1f;
                } else {
                    span.setAlpha((int) (255 * progress));
                    progress = 0;
                }
            }
        }

        /**
         * Progress is not stored; this returns the final field, which stays 0.
         */
        public float getProgress() {
            return mProgress;
        }
    }
}
