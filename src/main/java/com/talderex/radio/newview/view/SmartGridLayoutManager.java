/*
 * Grid layout manager used by the block views; every constructor passes through unchanged to
 * GridLayoutManager, so the span count given at construction fixes the number of columns. It also
 * declares a span-size lookup that sizes each item from the manager's span count.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class SmartGridLayoutManager extends GridLayoutManager {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_NORMAL = 2;

    public SmartGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SmartGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        init();
    }

    public SmartGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        init();
    }

    @Override
    public int getSpanCount() {
        return super.getSpanCount();
    }

    private void init(){
    }

    /**
     * getSpanSize never depends on position. With one span it returns 1, and with N spans it
     * returns N, so each item takes a full row. With no manager it returns 0.
     */
    class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private GridLayoutManager gridLayoutManager;

        public SpanSizeLookup(GridLayoutManager gridLayoutManager) {
            this.gridLayoutManager = gridLayoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            switch (gridLayoutManager == null ? 0 :gridLayoutManager.getSpanCount()){
                case TYPE_ONE:

                    return TYPE_ONE;
                default:
                    return gridLayoutManager == null ? 0 :gridLayoutManager.getSpanCount();
            }
        }
    }
}
