/*
 * Keeps offset as the only scroll position and rebuilds every child from it: layoutItems scraps
 * all views, lays out the pages in range of the page nearest the centre and recycles the rest. The
 * page size comes from measuring item 0 once. scrollBy moves offset, clamped to the first and last
 * page unless infinite, and lays out again. getOffsetToPosition turns an adapter position into
 * pixels to scroll, and scrollToPosition and smoothScrollToPosition build on it. onAdapterChanged
 * clears the size, offset and selection, so the next layout starts over.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays the items out as pages along one axis, the current page centred in the RecyclerView and its
 * neighbours at one interval (item size plus itemSpace) from it. The scroll state is one offset in
 * pixels: page i is centred when offset == i * interval. With setInfinite(true) the pages repeat
 * without end in both directions. setMaxVisibleItemCount limits how many pages are laid out around
 * the current one. Subclasses style each page by its distance from the centre
 * (setItemViewProperty). OnPageChangeListener hears the scroll states and the page that the
 * scroll settles on.
 */
public class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    protected final Context context;
    private final int itemSpace;
    private int orientation = HORIZONTAL;
    private boolean infinite;
    /**
     * Zero or less means layoutItems works out the range from the view size.
     */
    private int maxVisibleItemCount = -1;
    private OnPageChangeListener onPageChangeListener;

    private int itemWidth;
    private int itemHeight;
    /**
     * Pixels scrolled from page 0. It goes below zero or past the last page only when infinite;
     * with interval 620, offset 1240 centres page 2.
     */
    private float offset;
    /**
     * The last position given to onPageSelected, so the callback fires only when the settled page
     * changes.
     */
    private int lastSelected = -1;
    /**
     * A position asked for before the page size was known; the next onLayoutChildren applies it.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(Context context, int itemSpace) {
        this.context = context;
        this.itemSpace = itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            // An offset along the old axis means nothing along the new one, so the view goes back
            // to page 0.
            offset = 0;
            requestLayout();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setInfinite(boolean infinite) {
        if (this.infinite != infinite) {
            this.infinite = infinite;
            if (!infinite && getItemCount() > 0) {
                // In infinite mode the offset can lie outside the pages, so it is pulled back onto
                // the current adapter position; otherwise clamping would jump to an end.
                offset = getCurrentPosition() * getInterval();
            }
            requestLayout();
        }
    }

    public void setMaxVisibleItemCount(int maxVisibleItemCount) {
        this.maxVisibleItemCount = maxVisibleItemCount;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    private float getInterval() {
        // With 600 px wide items and itemSpace 20 the interval is 620; it equals itemSpace while
        // the item size is still 0.
        return (orientation == HORIZONTAL ? itemWidth : itemHeight) + itemSpace;
    }

    private int getTotalSpace() {
        return orientation == HORIZONTAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Item 0 is measured once to learn the page size, and the interval is built from it for
        // every page.
        if (itemWidth == 0 || itemHeight == 0) {
            View probe = recycler.getViewForPosition(0);
            measureChildWithMargins(probe, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(probe);
            itemHeight = getDecoratedMeasuredHeight(probe);
            recycler.recycleView(probe);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            // getInterval is usable here now that the size is known.
            offset = pendingPosition * getInterval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        if (!infinite) {
            // Keeps offset within the pages: with 3 items and interval 620 it stays within
            // 0..1240.
            offset = Math.max(0, Math.min(offset, (getItemCount() - 1) * getInterval()));
        }
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        float interval = getInterval();
        int count = getItemCount();
        if (interval <= 0 || count == 0) {
            return;
        }
        // The page nearest the centre; Math.round makes offset 930 (1.5 intervals) count as page
        // 2.
        int current = Math.round(offset / interval);
        int range = maxVisibleItemCount > 0 ? maxVisibleItemCount / 2
                : (int) Math.ceil(getTotalSpace() / 2f / interval) + 1;
        Set<Integer> laidOut = new HashSet<>();
        for (int i = current - range; i <= current + range; i++) {
            if (!infinite && (i < 0 || i >= count)) {
                continue;
            }
            // In infinite mode i runs past both ends and wraps to an adapter position. The set
            // lays each position out only once: with 3 items and i from 0 to 4, indexes 3 and 4
            // are skipped.
            int position = Math.floorMod(i, count);
            if (!laidOut.add(position)) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // The page's distance from the centre in pixels: page 3 with offset 1240 and interval
            // 620 sits 620 px after it.
            float targetOffset = i * interval - offset;
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left;
            int top;
            if (orientation == HORIZONTAL) {
                // The page is centred in the padded space along the axis and then moved by
                // targetOffset; on the cross axis it is simply centred.
                left = (int) (getPaddingLeft() + (getTotalSpace() - w) / 2f + targetOffset);
                top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
            } else {
                left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
                top = (int) (getPaddingTop() + (getTotalSpace() - h) / 2f + targetOffset);
            }
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            // The distance is in intervals, for example -1 for the page just before the centred
            // one.
            setItemViewProperty(view, targetOffset / interval);
        }
        // Views still in scrap were not laid out in this pass, because they have left the range,
        // so they are recycled.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    /** Styles a page that lies distance intervals from the centre (negative before it). */
    protected void setItemViewProperty(View itemView, float distance) {
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        float target = offset + delta;
        if (!infinite) {
            // Uses the same clamp as onLayoutChildren, so at an end the scroll is partly or wholly
            // refused, and the returned amount reports this.
            target = Math.max(0, Math.min(target, (getItemCount() - 1) * getInterval()));
        }
        // Truncated to whole pixels, and offset moves by exactly the amount reported as consumed.
        int consumed = (int) (target - offset);
        offset += consumed;
        layoutItems(recycler);
        return consumed;
    }

    /** The page nearest the centre, as an adapter position. */
    public int getCurrentPosition() {
        float interval = getInterval();
        if (getItemCount() == 0 || interval <= 0) {
            return 0;
        }
        // floorMod keeps negative indexes in range: with 5 items, index -1 is position 4.
        return Math.floorMod(Math.round(offset / interval), getItemCount());
    }

    /** The pixels to scroll to centre this adapter position (the nearest copy when infinite). */
    public int getOffsetToPosition(int position) {
        float interval = getInterval();
        int count = getItemCount();
        if (count == 0 || interval <= 0) {
            return 0;
        }
        int currentIndex = Math.round(offset / interval);
        int delta = position - getCurrentPosition();
        if (infinite) {
            // Takes the shorter way round: with 5 items, going from 4 to 0 is +1 rather than -4,
            // and going from 0 to 3 gives 3, which is more than 2, so it becomes -2.
            delta = Math.floorMod(delta, count);
            if (delta > count / 2) {
                delta -= count;
            }
        }
        // Measured from the offset itself, so a partly scrolled view also gets the remainder: an
        // offset of 1.3 intervals with delta 1 gives 0.7 of an interval.
        return (int) ((currentIndex + delta) * interval - offset);
    }

    public int getLayoutPositionOfView(View view) {
        return getPosition(view);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Before the first layout the interval has no item size in it, so the position is kept for
        // onLayoutChildren.
        if (itemWidth == 0 || itemHeight == 0) {
            pendingPosition = position;
            requestLayout();
            return;
        }
        offset += getOffsetToPosition(position);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int distance = getOffsetToPosition(position);
        if (orientation == HORIZONTAL) {
            recyclerView.smoothScrollBy(distance, 0);
        } else {
            recyclerView.smoothScrollBy(0, distance);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
        // A selection is reported only when the scroll settles, and only for a new page.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int selected = getCurrentPosition();
            if (selected != lastSelected) {
                lastSelected = selected;
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(selected);
                }
            }
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // The old views and the measured size belong to the old adapter, so the next layout
        // measures item 0 again.
        removeAllViews();
        offset = 0;
        itemWidth = 0;
        itemHeight = 0;
        lastSelected = -1;
        pendingPosition = RecyclerView.NO_POSITION;
    }
}
