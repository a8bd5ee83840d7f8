/*
 * Adds space pixels below each item, and topMargin above the item at adapter position 0.
 */
package com.talderex.radio.newview.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical list: space below every item, and topMargin above the first one.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int topMargin;

    public LinearItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Items that have no adapter position, such as ones being removed, do not match 0 and get
        // no top offset.
        int position = parent.getChildAdapterPosition(view);
        outRect.bottom = space;
        if (position == 0) {
            outRect.top = topMargin;
        }
    }

    /**
     * The new value is used the next time RecyclerView asks for offsets, for example after
     * invalidateItemDecorations.
     */
    public void setTopMargin(int m) {
        topMargin = m;
    }

    public int getSpace() {
        return space;
    }
}
