/*
 * On each frame, onDrawOver finds the nearest pinned position at or before the first visible row
 * and binds it into one cached holder. It measures that header to the list's content width and
 * draws it at the top, shifted up when the next header row comes near. It records the drawn
 * position and rectangle and clears both at the start of every frame, so PinnedHeaderRecyclerView
 * only sees a header the last frame really drew.
 */
package com.talderex.radio.component.pinrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws, over a RecyclerView with a PinnedHeaderAdapter, the header row of the group at the top of
 * the list. The next group's header pushes it up as it arrives. The drawn area and its position
 * are kept for PinnedHeaderRecyclerView's taps.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Reused across frames; rebuilt only when the header's view type changes.
     */
    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedViewType = -1;
    private int pinnedPosition = -1;
    private final Rect pinnedRect = new Rect();

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Reset first, so every early return leaves no stale header for tap handling.
        pinnedPosition = -1;
        pinnedRect.setEmpty();
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter<?, ?, ?> adapter = (PinnedHeaderAdapter<?, ?, ?>) parent.getAdapter();
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = RecyclerView.NO_POSITION;
        // Walks back from the first visible row. A row without an adapter position (-1) skips the
        // loop, and nothing is drawn.
        for (int i = firstPosition; i >= 0; i--) {
            if (adapter.isPinnedPosition(i)) {
                headerPosition = i;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int viewType = adapter.getItemViewType(headerPosition);
        if (pinnedHolder == null || pinnedViewType != viewType) {
            pinnedHolder = adapter.onCreatePinnedViewHolder(parent, viewType);
            pinnedViewType = viewType;
        }
        adapter.onBindPinnedViewHolder(pinnedHolder, headerPosition);
        View header = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A positive fixed height in the layout params is used exactly; otherwise the header takes
        // its content height.
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > headerPosition && adapter.isPinnedPosition(position)) {
                // Moves the header up by how far the next header overlaps it. With paddingTop 0,
                // header height 40 and the next header's top at 25, offset = 25 - 40 = -15; a top
                // of 40 or more gives 0.
                offset = Math.min(0, child.getTop() - parent.getPaddingTop() - header.getMeasuredHeight());
                break;
            }
        }
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop() + offset;
        canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
        pinnedPosition = headerPosition;
        // In the list's coordinates, so the top is negative while the header is being pushed up.
        pinnedRect.set(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
    }

    /** The adapter position of the header drawn now, or -1. */
    int getPinnedPosition() {
        return pinnedPosition;
    }

    Rect getPinnedRect() {
        return pinnedRect;
    }
}
