/*
 * Draws one TextView tab per title in a horizontal row and keeps it in step with an optional
 * ViewPager, to which it is registered as page change listener. The selected tab's text is at
 * maxTextSize and the rest at minTextSize, while onPageScrolled shifts size between the current
 * tab and the next by the scroll offset. currentPosition is shared by taps, onPageSelected and
 * setIndicators. Selection only affects tabs that setIndicators has already made, and
 * setMaxTextWidth applies both to existing tabs and to those made later.
 */
package com.talderex.radio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs over a ViewPager: the selected tab's text is at the maximum size, the others
 * at the minimum, and while the pager scrolls the size moves between the two tabs. A tap on a tab
 * shows its page and tells the click listener (repeatClick when it was already shown); each page
 * change is told to the change listener.
 */
public class CustomScaleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnIndicatorChangeListener {
        void onChange(int position);
    }

    public interface OnTabItemClickListener {
        void onClick(int position, boolean repeatClick);
    }

    /**
     * List order matches both tab positions and child view order, since setIndicators adds a tab
     * to each in the same step.
     */
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Sizes are in sp. The setters only store the new value, so tabs already shown keep their size
     * until the next setSelectedIndicator or scroll.
     */
    private float maxTextSize = 20;
    private float minTextSize = 14;
    /**
     * 0 means no fixed width, so new tabs wrap their content.
     */
    private float maxTextWidth;
    /**
     * Updated only by setSelectedIndicator. A tap compares against it to detect a repeat click,
     * and setIndicators reuses it after rebuilding the tabs.
     */
    private int currentPosition;
    private ViewPager viewPager;
    private OnIndicatorChangeListener onIndicatorChangeListener;
    private OnTabItemClickListener onTabItemClickListener;

    public CustomScaleIndicator(Context context) {
        this(context, null);
    }

    public CustomScaleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    public void setIndicators(List<String> titles) {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                // Computed before setCurrentItem, which can reach onPageSelected and change
                // currentPosition to this tab.
                boolean repeat = position == currentPosition;
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                } else {
                    // Without a pager the tab is selected directly at full size, and the change
                    // listener is not called.
                    setSelectedIndicator(position, 1f);
                }
                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onClick(position, repeat);
                }
            });
            tabs.add(tab);
            // When a width is set, every tab gets that fixed pixel width; otherwise each tab wraps
            // its own text.
            LayoutParams lp = maxTextWidth > 0 ? new LayoutParams((int) maxTextWidth, LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(tab, lp);
        }
        // Keeps the old position but clamps it to the new tab count. For example, currentPosition
        // 4 with 3 titles gives min(4, 2) = 2, and an empty list gives 0 with no tabs to touch.
        setSelectedIndicator(Math.min(currentPosition, Math.max(0, tabs.size() - 1)), 1f);
    }

    public void setMaxTextSize(float sp) {
        // Takes effect on the next selection or scroll; sizes already on screen do not change.
        maxTextSize = sp;
    }

    public void setMinTextSize(float sp) {
        minTextSize = sp;
    }

    /** Width of every tab, in pixels. */
    public void setMaxTextWidth(float px) {
        maxTextWidth = px;
        for (TextView tab : tabs) {
            // Resizes only the tabs that exist now; setIndicators gives later tabs the same width
            // from maxTextWidth.
            tab.getLayoutParams().width = (int) px;
            tab.requestLayout();
        }
    }

    /** Selects the tab at position, its text at fraction (0..1) of the way from the minimum to the maximum size. */
    public void setSelectedIndicator(int position, float fraction) {
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            float f = i == position ? fraction : 0f;
            // Size is min + (max - min) * f. With the defaults and fraction 0.5 the selected tab
            // gets 14 + 6 * 0.5 = 17 sp, and every other tab gets 14 sp.
            tabs.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize + (maxTextSize - minTextSize) * f);
            tabs.get(i).setSelected(i == position);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that two pagers cannot both drive the tabs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Syncs the tabs to the pager's current page without calling the change listener.
        setSelectedIndicator(viewPager.getCurrentItem(), 1f);
    }

    public void setOnIndicatorChangeListener(OnIndicatorChangeListener listener) {
        onIndicatorChangeListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        onTabItemClickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Skips scroll events for pages that have no tab.
        if (position >= tabs.size()) {
            return;
        }
        // Shrinks the current tab and grows the next by the offset. For example, offset 0.25 with
        // the defaults gives tab position 20 - 6 * 0.25 = 18.5 sp and the next tab 14 + 1.5 = 15.5
        // sp.
        tabs.get(position).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                maxTextSize - (maxTextSize - minTextSize) * positionOffset);
        if (position + 1 < tabs.size()) {
            tabs.get(position + 1).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    minTextSize + (maxTextSize - minTextSize) * positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection is updated first, so the listener sees currentPosition already at the new
        // page.
        setSelectedIndicator(position, 1f);
        if (onIndicatorChangeListener != null) {
            onIndicatorChangeListener.onChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
