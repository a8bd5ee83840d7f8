/*
 * Keeps a list of distinct keywords and, on each go2Show, replaces its children with up to
 * MAX_SHOWN TextViews drawn from that list at random. The height is split into equal rows with one
 * tag per row, and each tag gets a random spot in its row, a random size and a random colour, then
 * starts the entry animation from enterAnimation. The tag click listeners read onItemClickListener
 * when a tag is tapped, so the listener may be set after go2Show.
 */
package com.talderex.radio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A cloud of keyword tags. feedKeyword collects the words; go2Show scatters up to MAX_SHOWN of them
 * over the view in random sizes and places, animating them in over the set duration (animation type
 * 1 flies them in from the centre, any other type zooms them in from their place). A tap on a tag
 * hands its TextView to the OnClickListener.
 */
public class CloudTagView extends FrameLayout {

    private static final int MAX_SHOWN = 12;
    private static final int MIN_TEXT_SP = 14;
    private static final int MAX_TEXT_SP = 22;

    private final List<String> keywords = new ArrayList<>();
    private final Random random = new Random();
    private long duration = 800L;
    private OnClickListener onItemClickListener;

    public CloudTagView(Context context) {
        super(context);
    }

    public CloudTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Returns false and leaves the list unchanged for null or for a word already held.
     */
    public boolean feedKeyword(String keyword) {
        if (keyword == null || keywords.contains(keyword)) {
            return false;
        }
        return keywords.add(keyword);
    }

    public void go2Show(final int animType) {
        // Before the first layout the size is zero, so the show is retried once after the next
        // layout pass; if the view is still empty then, nothing is shown.
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> {
                if (getWidth() > 0 && getHeight() > 0) {
                    go2Show(animType);
                }
            });
            return;
        }
        removeAllViews();
        List<String> words = new ArrayList<>(keywords);
        // One row per shown word, and at least one so the division never divides by zero: a 300 px
        // high view with 5 words gives rowHeight 60, and tag i starts between i*60 and i*60 + (60
        // - its height).
        int rows = Math.max(1, Math.min(MAX_SHOWN, words.size()));
        int rowHeight = getHeight() / rows;
        for (int i = 0; i < rows && !words.isEmpty(); i++) {
            // Removing from the copy keeps any word from showing twice in one show and leaves
            // keywords intact.
            String word = words.remove(random.nextInt(words.size()));
            TextView tag = new TextView(getContext());
            tag.setText(word);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SP + random.nextInt(MAX_TEXT_SP - MIN_TEXT_SP + 1));
            tag.setTextColor(Color.rgb(60 + random.nextInt(120), 60 + random.nextInt(120), 60 + random.nextInt(120)));
            tag.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            });
            // The tag is measured first so the random margins can keep it inside the view; max(1,
            // …) keeps nextInt's bound positive when a tag is bigger than the space.
            tag.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = random.nextInt(Math.max(1, getWidth() - tag.getMeasuredWidth()));
            lp.topMargin = i * rowHeight + random.nextInt(Math.max(1, rowHeight - tag.getMeasuredHeight()));
            addView(tag, lp);
            tag.startAnimation(enterAnimation(animType, lp.leftMargin, lp.topMargin));
        }
    }

    private Animation enterAnimation(int animType, int x, int y) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        if (animType == 1) {
            // The tag starts shifted so that its top-left corner sits at the view's centre, then
            // slides back to its place.
            set.addAnimation(new TranslateAnimation(getWidth() / 2f - x, 0, getHeight() / 2f - y, 0));
        } else {
            set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
        }
        // The duration is read here, so setDuration takes effect from the next go2Show.
        set.setDuration(duration);
        return set;
    }
}
