/*
 * Stacks two children as full-height pages and moves them together with a ViewDragHelper. onLayout
 * places them from showingSecond, onInterceptTouchEvent decides from the down position whether a
 * move may change page, and DragCallback drags the touched page while keeping the other one height
 * away. On release the callback picks the page, starts the settle that computeScroll drives, and
 * flips showingSecond at once, before the animation ends. The first two children are read once in
 * onFinishInflate; if either is missing the layout neither places nor intercepts.
 */
package com.talderex.radio.view.slidingup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Two full-height pages stacked vertically: the first child, then the second under it. Dragging
 * the first page up once it cannot scroll further down brings the second page in; dragging the
 * second down once it is at its top brings the first back. A drag past a sixth of the height (or a
 * fling) changes the page, a shorter one springs back. The notifier hears every drag distance and
 * each change of page.
 */
public class DragLayout extends ViewGroup {

    /**
     * onDragNext and onDragPrev come from onViewReleased when the page flips; onDragChange gets
     * the first page's distance from its resting top, e.g. -200 when the first page is dragged 200
     * pixels up.
     */
    public interface ShowNextPageNotifier {
        void onDragNext();

        void onDragPrev();

        void onDragChange(int dragValue);
    }

    private static final int MIN_FLING_VELOCITY = 1500;

    private final ViewDragHelper dragHelper;
    private View firstPage;
    private View secondPage;
    private ShowNextPageNotifier nextPageListener;
    private boolean showingSecond;
    private float downY;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setNextPageListener(ShowNextPageNotifier nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstPage = getChildAt(0);
        secondPage = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (firstPage == null || secondPage == null) {
            return;
        }
        int height = getMeasuredHeight();
        int top = showingSecond ? -height : 0;
        // While a drag or settle runs, the first page's current top is kept so a relayout
        // mid-gesture does not snap the pages back to rest.
        if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            top = firstPage.getTop();
        }
        firstPage.layout(0, top, getMeasuredWidth(), top + height);
        // The second page always sits one height below the first: with height 1000 and the second
        // page shown, the first spans -1000..0 and the second 0..1000.
        secondPage.layout(0, top + height, getMeasuredWidth(), top + 2 * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (firstPage == null || secondPage == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // On the first page only an upward move counts, and only when it cannot scroll further
            // down; on the second only a downward move at its top. dy is the total since DOWN, so
            // dy -20 with a slop of 16 intercepts.
            boolean canChange = showingSecond ? dy > 0 && !secondPage.canScrollVertically(-1)
                    : dy < 0 && !firstPage.canScrollVertically(1);
            return canChange && Math.abs(dy) > dragHelper.getTouchSlop();
        }
        // DOWN itself is never intercepted, so children still get taps, while the helper has
        // already recorded it.
        return intercept && ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == firstPage || child == secondPage;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int height = getHeight();
            int base = child == firstPage ? 0 : height;
            // A page may move between its base and one height above it, so the pair never passes
            // either resting position; the second page asked for top 1200 with height 1000 is
            // clamped to 1000.
            return Math.max(base - height, Math.min(base, top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int height = getHeight();
            if (changedView == firstPage) {
                // The other page is shifted by the difference so it stays one height away, without
                // a new layout pass.
                secondPage.offsetTopAndBottom(top + height - secondPage.getTop());
            } else {
                firstPage.offsetTopAndBottom(top - height - firstPage.getTop());
            }
            if (nextPageListener != null) {
                int restingTop = showingSecond ? -height : 0;
                nextPageListener.onDragChange(firstPage.getTop() - restingTop);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int height = getHeight();
            int moved = firstPage.getTop() - (showingSecond ? -height : 0);
            // && binds before ||: a drag of more than a sixth of the height changes page in either
            // direction, e.g. 200 of 1000 (over 166); a shorter one changes only with a fling
            // above MIN_FLING_VELOCITY pointing away from the current page.
            boolean change = Math.abs(moved) > height / 6 || Math.abs(yvel) > MIN_FLING_VELOCITY
                    && (showingSecond ? yvel > 0 : yvel < 0);
            boolean toSecond = showingSecond != change;
            int firstTop = toSecond ? -height : 0;
            int target = releasedChild == firstPage ? firstTop : firstTop + height;
            if (dragHelper.settleCapturedViewAt(0, target)) {
                postInvalidateOnAnimation();
            }
            // The listener is told once per real page change, when the settle starts rather than
            // when it ends.
            if (toSecond != showingSecond) {
                showingSecond = toSecond;
                if (nextPageListener != null) {
                    if (toSecond) {
                        nextPageListener.onDragNext();
                    } else {
                        nextPageListener.onDragPrev();
                    }
                }
            }
        }
    }
}
