/*
 * Extends PagerSnapHelper so a list snaps one page at a time and reports settled page changes. Its
 * own onFling records the target and a scrolling flag before starting the snap scroll.
 * calculateDistanceToFinalSnap, which SnapHelper calls whenever it works out how far to snap,
 * fires the OnPageListener once the new page's view sits at the start edge, or once it is the last
 * item flush with the far edge. attachToRecyclerView must get a non-null view before any fling
 * arrives.
 */
package com.talderex.radio.view.playervp;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.utils.LogUtils;

/**
 * 分页吸附的Pager，继承自PagerSnapHelper，处理滑动状态的流程.
 * <p>
 * 1. onFling 【滑动状态】。
 * 2. 若指定目标[findTargetSnapPosition]，则根据指定位置的方向，平滑滑动到指定的位置
 * 3. calculateDistanceToFinalSnap 计算滑动到下一页的距离。
 */

public class DragPagerSnapHelper extends PagerSnapHelper {

    /**
     * The last page reported to the listener; a change fires only for a different position, so
     * this should match the page shown first.
     */
    private int currentPosition = 0;
    private int orientation = LinearLayoutManager.HORIZONTAL;

    protected RecyclerView recyclerView;
    private LinearSmoothScroller smoothScroller;
    private boolean isScrolling = false;
    private int targetPosition;
    private OnPageListener onPageListener;

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public DragPagerSnapHelper setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOnPageListener(OnPageListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers keep the horizontal default.
        if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        }
    }

    /**
     * 计算滑动到下一页的距离
     */
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View view) {
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int left = view.getLeft();
        int right = view.getRight();
        int top = view.getTop();
        int bottom = view.getBottom();
        ViewGroup frameLayout = (ViewGroup) view.getParent();
        boolean isTail = false;
        // The snap distance is the view's left (or top) edge relative to the parent, so settling
        // aligns that edge with the parent's start.
        int out[] = new int[]{0, 0};
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The last item may never reach offset 0 because the list cannot scroll further, so
            // lying flush against the parent's far edge counts as settled.
            isTail = pos == layoutManager.getItemCount() - 1 && right == frameLayout.getMeasuredWidth();
            out[0] = left;
            out[1] = 0;
        } else {
            isTail = pos == layoutManager.getItemCount() - 1 && bottom == frameLayout.getMeasuredHeight();
            out[0] = 0;
            out[1] = top;
        }

        if (onPageListener != null && currentPosition != pos) {
            boolean isPageChanged = false;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Fires only when settled: with a view at pos 1 whose left is 540, the method
                // returns 540 and reports nothing; at left 0 it reports onPageSelector(0, 1) if
                // currentPosition was 0.
                isPageChanged = (out[0] == 0 || isTail);
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                isPageChanged = (out[1] == 0 || isTail);
            }
            if (isPageChanged) {
                isScrolling = false;
                int tempPos = currentPosition;
                currentPosition = pos;
                onPageListener.onPageSelector(tempPos, pos);
            }
        }
        return out;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(lm, velocityX, velocityY);
        // A result equal to the item count wraps to the first page: with 3 items, 3 becomes 0.
        if (position == lm.getItemCount()) {
            position = 0;
        }
        return position;
    }

    /**
     * 重写自SnapHelper，用于判断是否需要进行【滑动】状态更改。
     *
     * @see RecyclerView#fling(int, int)
     */
    @Override
    public boolean onFling(int velocityX, int velocityY) {
        LogUtils.e("isScroll===>" + isScrolling);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        // Returning true consumes the fling, so RecyclerView does no normal fling; below the
        // minimum velocity on both axes it returns false.
        return (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && snapFromFling(layoutManager, velocityX, velocityY);
    }

    /**
     * Without ScrollVectorProvider the smooth scroller has no direction, so the fling is declined;
     * otherwise isScrolling stays true until calculateDistanceToFinalSnap sees a page change.
     */
    private boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }
        smoothScroller = createSnapScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }
        targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        isScrolling = true;
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    /**
     * Receives the previously reported page and the newly settled one.
     */
    public interface OnPageListener {
        void onPageSelector(int lastSelect, int currentSelect);
    }
}
