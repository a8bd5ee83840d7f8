package com.talderex.radio.newview.view.slideUp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.radio.newview.view.FlowLayout;

import java.util.Collections;
import java.util.List;

/**
 * A FlowLayout that shows at most maxHighSize lines (children past them are not shown), and that
 * can place two children in each other's spot.
 */
public class MaxLinesFlowLayout extends FlowLayout {
    private int maxHighSize = Integer.MAX_VALUE;
    private int exchangeFrom = -1;
    private int exchangeTo = -1;

    public MaxLinesFlowLayout(Context context) {
        super(context);
    }

    public MaxLinesFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLinesFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The largest number of lines shown.
     */
    public void setMaxHighSize(int maxHighSize) {
        this.maxHighSize = maxHighSize;
        requestLayout();
    }

    /**
     * Lays the child at index from out in the place of the child at index to, and the other way
     * round; nothing changes while either index has no child.
     */
    public void setExchangePosition(int from, int to) {
        exchangeFrom = from;
        exchangeTo = to;
        requestLayout();
    }

    @Override
    protected List<View> getLayoutChildren() {
        List<View> children = super.getLayoutChildren();
        if (exchangeFrom >= 0 && exchangeTo >= 0
                && exchangeFrom < children.size() && exchangeTo < children.size()) {
            Collections.swap(children, exchangeFrom, exchangeTo);
        }
        return children;
    }

    @Override
    protected List<List<View>> splitLines(int lineWidth) {
        List<List<View>> lines = super.splitLines(lineWidth);
        while (lines.size() > maxHighSize) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
}
