/*
 * Snaps the card nearest the centre of a RecyclerView into the middle after a fling, and reports a
 * page change once a card has settled there. attachToRecyclerView stores the view and reads its
 * orientation. onFling checks the velocity, then snapFromFling picks a target through
 * findTargetSnapPosition and starts a smooth scroll. calculateDistanceToFinalSnap measures the
 * remaining offset with distanceToCenter. When that offset is zero, or the last card sits flush
 * with the end, it moves currentPosition and calls OnPageListener. currentPosition is shared state
 * that callers can also set directly.
 */
package com.talderex.radio.view.playervp;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.utils.LogUtils;

public class CarousePagerSnapHelper extends PagerSnapHelper {//继承SnapHelper

    /**
     * Built lazily by getHorizontalHelper and rebuilt whenever a different layout manager is
     * passed in.
     */
    private OrientationHelper mHorizontalHelper;
    private LinearSmoothScroller smoothScroller;
    private int targetPosition;
    /**
     * Last adapter position reported to the listener; a snapped view at this same position fires
     * nothing.
     */
    private int currentPosition = 0;
    protected RecyclerView recyclerView;
    private OnPageListener onPageListener;
    /**
     * Stays horizontal unless the attached layout manager is a LinearLayoutManager, whose
     * orientation then replaces it.
     */
    private int orientation = RecyclerView.HORIZONTAL;
    /**
     * Set to true when a fling starts a smooth scroll and back to false when a page selection
     * fires; it is only read for logging.
     */
    private boolean isScrolling = false;

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Only moves the marker without calling the listener, so the next snap to a different position
     * reports this value as lastPosition.
     */
    public CarousePagerSnapHelper setCurrentPosition(int currentPosition) {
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
        // The superclass is called first so it can hook up or remove its scroll and fling
        // listeners, including for a null view.
        super.attachToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        // A null view means detaching, and orientation keeps whatever value it had before.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            orientation = linearLayoutManager.getOrientation();
        }
    }
    //获取recyclerView 当前位置和centerView 之间距离

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Example, horizontal with no padding: a view with decorated start 100 and width 600 in an
        // 800-wide container has centre 400, the container centre is 400, so out is {0, 0} and a
        // selection can fire.
        RecyclerView.LayoutParams cParams = (RecyclerView.LayoutParams)
                targetView.getLayoutParams();
        int position = cParams.getViewAdapterPosition();
        int left = targetView.getLeft();
        int right = targetView.getRight();
        int top = targetView.getTop();
        int bottom = targetView.getBottom();
        ViewGroup g = (ViewGroup) targetView.getParent();
        int[] out = new int[2];
        boolean moveToCenter = false;
        if (orientation == RecyclerView.HORIZONTAL){
            // A last item whose right edge equals the parent's measured width counts as arrived
            // even when its centre offset is not zero.
            if (position == layoutManager.getItemCount() - 1 && right == g.getMeasuredWidth())
                moveToCenter = true;
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
            out[1] = 0;

        }else{
            if (position == layoutManager.getItemCount() - 1 && bottom == g.getMeasuredHeight())
                moveToCenter = true;
            out[0] = 0;
            out[1] = distanceToCenter(layoutManager, targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        if (onPageListener != null) {
            final int adapterPosition = position;
            int pagePosition = currentPosition;
            // Reaching the same position again does not call the listener.
            if (pagePosition != adapterPosition) {
                boolean selector = false;
                if (orientation == RecyclerView.HORIZONTAL) {
                    selector = out[0] == 0 || moveToCenter;
                } else {
                    selector = out[1] == 0 || moveToCenter;
                }

                // The page is reported only once the view needs no further travel, not while it is
                // still off centre.
                if (selector) {
                    isScrolling = false;
                    currentPosition = adapterPosition;
                    onPageListener.onPageSelector(pagePosition, adapterPosition);
                }
            }
        }
        return out;
    }

    @Override
    public int findTargetSnapPosition(
            RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);

        // The superclass can return one past the end when flinging forward from the last item;
        // that is wrapped to 0. Example: with 5 items, a forward fling from 4 gives 5, which
        // becomes 0.
        if (targetPosition == layoutManager.getItemCount()) {
            return 0;
        }

        return targetPosition;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        LogUtils.e( "isScroll===>" + isScrolling);
        boolean result = false;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }

        int minFlingVelocity = recyclerView.getMinFlingVelocity();// 获得最小滑动速度
        // snapFromFling runs only when either axis beats the minimum fling velocity; returning
        // false lets RecyclerView carry out its own fling.
        result = (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && snapFromFling(layoutManager, velocityX, velocityY);
        return result;
    }

    private boolean snapFromFling(
            RecyclerView.LayoutManager layoutManager,
            int velocityX,
            int velocityY) {

        // Smooth scrolling to a position needs the layout manager to supply scroll vectors, so any
        // other manager gets no snap.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }

//       用于将滚动到特定位置的辅助对象
        smoothScroller = createSnapScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }


        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        this.targetPosition = targetPosition;
        // NO_POSITION means no target was found, and the fling is left to RecyclerView.
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        isScrolling = true;
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }


    private int distanceToCenter(RecyclerView.LayoutManager layoutManager,
                                 View targetView, OrientationHelper helper) {
        // Uses decorated bounds, so item decorations count toward the width. Example: start 50 and
        // width 300 give a centre of 200.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);//获取targetView 中心点坐标
        final int containerCenter;

        // With clipToPadding the centre of the padded area is used; otherwise it is half of the
        // end coordinate.
        if (layoutManager.getClipToPadding()) { //当前位置和中心点位置距离
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    //回调接口，监听页面改变
    public interface OnPageListener {
        /**
         * lastPosition is the previous currentPosition and currentPosition is the newly snapped
         * adapter position.
         */
        void onPageSelector(int lastPosition, int currentPosition);
    }

}
