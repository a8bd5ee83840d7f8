/*
 * Lays out children in rows. Both measuring and layout go through splitLines, which greedily packs
 * the visible children from getLayoutChildren into rows by their margin-inclusive widths. A row is
 * as tall as its tallest child plus margins. onMeasure first measures every non-gone child,
 * because splitLines reads measured widths. It then sizes the layout to the widest row and the sum
 * of row heights. onLayout splits again against the actual width, places children left-aligned and
 * top-aligned within each row, and records the rows in mAllViews and mLineHeight.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits.
 * Children take MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {

    /** Children of each line, as laid out by the last onLayout. */
    protected List<List<View>> mAllViews = new ArrayList<>();
    /**
     * Height of each recorded row, at the same index as its row in mAllViews.
     */
    protected List<Integer> mLineHeight = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The children in the order they are placed; subclasses may change the order.
     */
    protected List<View> getLayoutChildren() {
        // By default children are placed in child-index order.
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        return children;
    }

    /**
     * Splits the visible children into lines that fit into the given content width.
     */
    protected List<List<View>> splitLines(int lineWidth) {
        List<List<View>> lines = new ArrayList<>();
        List<View> line = new ArrayList<>();
        // Width already taken on the current row, margins included.
        int used = 0;
        for (View child : getLayoutChildren()) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Children must carry MarginLayoutParams; checkLayoutParams makes addView convert any
            // other kind through generateLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // A row is only closed when it already holds a child. A child wider than lineWidth
            // therefore gets a row of its own instead of producing empty rows. For example, with
            // lineWidth 100, widths 60 and 50 split into [60] and [50], and a 150-wide child sits
            // alone.
            if (!line.isEmpty() && used + childWidth > lineWidth) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0;
            }
            line.add(child);
            used += childWidth;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    protected int lineHeight(List<View> line) {
        int height = 0;
        for (View child : line) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        return height;
    }

    protected int lineWidth(List<View> line) {
        int width = 0;
        for (View child : line) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Each child is measured against the parent's specs, with padding and the child's
                // margins taken off, before any row splitting.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }

        // With an unspecified width every child goes onto one row. For example, with available 100
        // and child widths 40, 40, 40, the rows are [40, 40] and [40], giving a width of 80.
        int available = modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : sizeWidth - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        for (List<View> line : splitLines(available)) {
            width = Math.max(width, lineWidth(line));
            height += lineHeight(line);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // An exact spec wins; otherwise the content size plus padding is reported.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both lists are cleared so they describe only this layout pass.
        mAllViews.clear();
        mLineHeight.clear();
        for (int i = 0; i < getChildCount(); i++) {
            // Children left out of every line (see subclasses) stay out of sight.
            getChildAt(i).layout(0, 0, 0, 0);
        }
        // The split uses the final width, which can differ from the width seen in onMeasure.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (List<View> line : splitLines(available)) {
            int height = lineHeight(line);
            int left = getPaddingLeft();
            for (View child : line) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // Move on by the child's full margin box so the next child's left margin starts
                // after this one's right margin.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            mAllViews.add(line);
            mLineHeight.add(height);
            // Rows stack directly; a row's children are top-aligned and shorter ones leave space
            // below.
            top += height;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type is rejected here, so addView replaces it with a MarginLayoutParams
        // copy.
        return p instanceof MarginLayoutParams;
    }
}
