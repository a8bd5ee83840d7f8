/*
 * An item decoration that divides a fixed gap between grid items by their index within a line. It
 * adds a full gap after each item along the other axis, plus an extra top offset on the first
 * line.
 */
package com.talderex.radio.newview.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;
    private int mOrientation;
    private int topMargin;

    public GridItemDecoration(int space,int spanCount,int orientation){
        this.space = space;
        this.spanCount = spanCount;
        this.mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Falls back to the layout position while the adapter position is unknown, and leaves the
        // offsets untouched if both are unknown.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
        }

        int rowNumber = position % spanCount;

        if(mOrientation == RecyclerView.HORIZONTAL){
            //按所在 span 位置分配上侧间隔
            outRect.top = rowNumber * space / spanCount;
            //下方补足剩余间隔
            outRect.bottom = space - ((rowNumber + 1) * space / spanCount);
            //设置右侧间隔
            outRect.right = space;
        }else{
            // Example: with space 30 and spanCount 3, index 0 gets 0 and 20, index 1 gets 10 and
            // 10, and index 2 gets 20 and 0, so each pair of neighbours is 30 apart.
            outRect.left = rowNumber * space / spanCount;
            outRect.right = space - ((rowNumber + 1) * space / spanCount);
            outRect.bottom = space;
        }
        //第一组 span 内的 item 添加顶部间隔
        int line = position / spanCount;
        if (line < 1) {
            outRect.top += topMargin;
        }
    }

    public void setTopMargin(int m) {
        topMargin = m;
    }

    public int getSpace(){
        return space;
    }
}
