/*
 * Extends LinearLayoutManager in two ways. measureChildWithMargins forces each child's layout
 * params to the set size before measuring. When a scroll in either direction is not consumed at
 * all because the list has reached an end, the scroll methods jump to the other end with
 * scrollToPosition. getCurrentPosition finds the child that spans the middle of the view.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose items all take the size set by setItemWidthHeight (one page each).
 * With setInfinite(true), scrolling on past the last item goes round to the first and back from
 * the first to the last.
 */
public class LoopLayoutManager extends LinearLayoutManager {

    private boolean infinite;
    private int itemWidth;
    private int itemHeight;

    public LoopLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setItemWidthHeight(int width, int height) {
        if (itemWidth != width || itemHeight != height) {
            itemWidth = width;
            itemHeight = height;
            // Children only take the new size when they are measured again, so a layout is
            // requested.
            requestLayout();
        }
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        // Until both sizes are set, children keep their own layout params.
        if (itemWidth > 0 && itemHeight > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = super.scrollHorizontallyBy(dx, recycler, state);
        wrapAround(dx, consumed);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = super.scrollVerticallyBy(dy, recycler, state);
        wrapAround(dy, consumed);
        return consumed;
    }

    private void wrapAround(int delta, int consumed) {
        // A non-zero delta with zero consumed means an end was reached; a single item has nothing
        // to wrap to.
        if (infinite && delta != 0 && consumed == 0 && getItemCount() > 1) {
            scrollToPosition(delta > 0 ? 0 : getItemCount() - 1);
        }
    }

    /** The item that covers the middle of the list. */
    public int getCurrentPosition() {
        // The middle ignores padding: a 1080 px wide view uses x = 540.
        int middle = getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int start = getOrientation() == HORIZONTAL ? getDecoratedLeft(child) : getDecoratedTop(child);
            int end = getOrientation() == HORIZONTAL ? getDecoratedRight(child) : getDecoratedBottom(child);
            if (start <= middle && middle < end) {
                return getPosition(child);
            }
        }
        // When no child spans the middle, for example when it falls in a gap, the first visible
        // item is used.
        return findFirstVisibleItemPosition();
    }
}
