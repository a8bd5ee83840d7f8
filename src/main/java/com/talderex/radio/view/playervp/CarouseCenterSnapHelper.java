/*
 * Watches a RecyclerView's scroll states and its flings. When a drag starts, it records the
 * current page and resets dragDistance, and onScrolled then adds to that distance. If the drag
 * ends in a fling, onFling picks the direction from the velocity; otherwise the idle state uses
 * the distance dragged. snapTo smooth-scrolls to the chosen page, wrapping round the item count,
 * and the snapping flag lets the idle state that ends that scroll pass without snapping again.
 */
package com.talderex.radio.view.playervp;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a RecyclerView with a ViewPagerLayoutManager settle on whole pages. A drag shorter than
 * the minimum scroll distance goes back to the page it started on; a longer drag or a fling moves
 * one page in its direction.
 */
public class CarouseCenterSnapHelper extends RecyclerView.OnFlingListener {

    private RecyclerView recyclerView;
    private int minScrollDistance;
    private int dragStartPosition = -1;
    private int dragDistance;
    private boolean snapping;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The layout manager is cast without a check, so it has to be a
                // ViewPagerLayoutManager.
                dragStartPosition = getLayoutManager().getCurrentPosition();
                dragDistance = 0;
                snapping = false;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!snapping && dragStartPosition >= 0) {
                    snapTo(dragDistance);
                } else {
                    dragStartPosition = -1;
                    snapping = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Only one axis scrolls, so the sum is the signed distance along it.
            dragDistance += dx + dy;
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setOnFlingListener(this);
        }
    }

    public void setMinScrollDistance(int minScrollDistance) {
        this.minScrollDistance = minScrollDistance;
    }

    private ViewPagerLayoutManager getLayoutManager() {
        return (ViewPagerLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (!(recyclerView.getLayoutManager() instanceof ViewPagerLayoutManager) || dragStartPosition < 0) {
            return false;
        }
        int velocity = getLayoutManager().getOrientation() == ViewPagerLayoutManager.HORIZONTAL ? velocityX : velocityY;
        // A zero velocity on the paging axis falls back to the dragged distance. MAX_VALUE or
        // MIN_VALUE passes any minimum, so a fling always moves one page.
        snapTo(velocity == 0 ? dragDistance : velocity > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE);
        return true;
    }

    /** Moves to the next page in the direction of distance when it is long enough, else back. */
    private void snapTo(int distance) {
        ViewPagerLayoutManager lm = getLayoutManager();
        int count = lm.getItemCount();
        if (count == 0) {
            return;
        }
        int target = dragStartPosition;
        // The long cast keeps abs from overflowing on Integer.MIN_VALUE.
        if (Math.abs((long) distance) >= minScrollDistance && distance != 0) {
            target = dragStartPosition + (distance > 0 ? 1 : -1);
        }
        // Wraps the neighbour of the first or last page: with 5 items, -1 becomes 4 and 5 becomes
        // 0.
        target = Math.floorMod(target, count);
        snapping = true;
        dragStartPosition = -1;
        int offset = lm.getOffsetToPosition(target);
        // The page is already centred, so no scroll starts and no idle state will come to clear
        // snapping.
        if (offset == 0) {
            snapping = false;
            return;
        }
        if (lm.getOrientation() == ViewPagerLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(offset, 0);
        } else {
            recyclerView.smoothScrollBy(0, offset);
        }
    }
}
