/*
 * Smooth-scrolls a RecyclerView managed by ViewPagerLayoutManager to a position, using the pixel
 * offset that the layout manager reports for it.
 */
package com.talderex.radio.view.playervp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollHelper {

    static void smoothScrollToPosition(RecyclerView recyclerView, ViewPagerLayoutManager layoutManager, int position ){
        int offsetPosition = layoutManager.getOffsetToPosition(position);
        // The offset is applied only on the axis that matches the layout orientation; the other
        // axis gets 0.
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL){
            recyclerView.smoothScrollBy(0, offsetPosition);
        }else {
            recyclerView.smoothScrollBy(offsetPosition,0);
        }
    }

    public static void smoothScrollToTargetView(RecyclerView mRecyclerView, View targetView) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // With any other layout manager the call does nothing.
        if (layoutManager instanceof ViewPagerLayoutManager) {
            ViewPagerLayoutManager mLayoutManager = (ViewPagerLayoutManager) layoutManager;
            int targetPosition = mLayoutManager.getLayoutPositionOfView(targetView);
            ScrollHelper.smoothScrollToPosition(mRecyclerView, mLayoutManager, targetPosition);
        }
    }
}
