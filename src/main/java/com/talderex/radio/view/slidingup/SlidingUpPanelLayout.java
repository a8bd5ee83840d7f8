/*
 * Positions a panel child over a main child by slideOffset, 0 at the collapsed top and 1 at the
 * expanded top; onLayout, drawChild and the listener all read it. Programmatic moves go through
 * smoothSlideTo or hidePanel, which set state first and let ViewDragHelper animate. Touch moves go
 * through onInterceptTouchEvent, which decides on each ACTION_DOWN whether the gesture may drag,
 * and DragHelperCallback, which clamps the panel between the two tops and picks a target on
 * release. When the helper goes idle, state and offset are recomputed from the panel's real top
 * and the listener is told.
 */
package com.talderex.radio.view.slidingup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import com.talderex.radio.R;

/**
 * A main content (first child) and a panel (second child) that slides up over it. Collapsed, the
 * panel shows panelHeight pixels at the bottom; expanded, its top is at marginTop; hidden, it is
 * below the bottom edge. The panel is dragged by its drag view (or anywhere on it when none is set);
 * once expanded, a downward drag anywhere on it collapses it while its content is at its top
 * (setContentAtTop). The content is covered with the fade colour as the panel rises, and the
 * PanelSlideListener hears the slide and every settled state. A hidden panel given a height
 * above 0 again is shown collapsed. panelHeight starts at the panelHeight attribute (0 without).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private enum State {
        EXPANDED, COLLAPSED, HIDDEN
    }

    private final ViewDragHelper dragHelper;
    private final Paint coveredFadePaint = new Paint();
    private final Rect tmpRect = new Rect();
    private View mainView;
    private View slideableView;
    private View dragView;
    private int panelHeight;
    private int marginTop;
    private int coveredFadeColor;
    private boolean contentAtTop = true;
    private boolean dragViewTouchEvents;
    /**
     * Decided on each ACTION_DOWN and kept for the whole gesture; it blocks interception, capture
     * and onTouchEvent.
     */
    private boolean isUnableToDrag;
    private float slideOffset;
    private State state = State.COLLAPSED;
    private PanelSlideListener panelSlideListener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Sensitivity 0.5 doubles the helper's touch slop, so a longer move is needed before a
        // drag starts.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainView = getChildAt(0);
        slideableView = getChildAt(1);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        if (state == State.HIDDEN && height > 0) {
            state = State.COLLAPSED;
            slideOffset = 0f;
        }
        requestLayout();
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        requestLayout();
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        invalidate();
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setContentAtTop(boolean contentAtTop) {
        this.contentAtTop = contentAtTop;
    }

    /** Sets the state the panel is first laid out in, without sliding. */
    public void initPanelExpanded(boolean expanded) {
        state = expanded ? State.EXPANDED : State.COLLAPSED;
        // The offset must match the state because onLayout places the panel from slideOffset, not
        // from state.
        slideOffset = expanded ? 1f : 0f;
        requestLayout();
    }

    public boolean isPanelExpanded() {
        return state == State.EXPANDED;
    }

    public void expandPanel() {
        smoothSlideTo(1f, State.EXPANDED);
    }

    public void collapsePanel() {
        smoothSlideTo(0f, State.COLLAPSED);
    }

    public void hidePanel() {
        if (slideableView == null) {
            return;
        }
        state = State.HIDDEN;
        // The target top is the layout's height, the same top onLayout uses for HIDDEN; when the
        // animation ends the idle callback keeps HIDDEN and reports onPanelHidden. If no move is
        // needed, a layout pass places the panel instead.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), getHeight())) {
            postInvalidateOnAnimation();
        } else {
            requestLayout();
        }
    }

    private void smoothSlideTo(float offset, State target) {
        // Before the first layout there is nothing to animate, so state and offset are stored for
        // onLayout and no listener is called.
        if (slideableView == null || !isLaidOut()) {
            state = target;
            slideOffset = offset;
            requestLayout();
            return;
        }
        state = target;
        // state is set first so the idle callback and onSettled report the target; when the panel
        // is already there onSettled reports at once.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), topForOffset(offset))) {
            postInvalidateOnAnimation();
        } else {
            onSettled();
        }
    }

    private int collapsedTop() {
        // With height 1920, bottom padding 0 and panelHeight 120, the collapsed top is 1800,
        // leaving 120 pixels showing.
        return getHeight() - getPaddingBottom() - panelHeight;
    }

    private int expandedTop() {
        return getPaddingTop() + marginTop;
    }

    private int topForOffset(float offset) {
        // Linear between the two tops: with collapsedTop 1800 and expandedTop 200, offset 0.5
        // gives 1800 - 0.5 * 1600 = 1000.
        return (int) (collapsedTop() - offset * (collapsedTop() - expandedTop()));
    }

    private float offsetForTop(int top) {
        int range = collapsedTop() - expandedTop();
        // Inverse of topForOffset; a range of zero or less gives 0 instead of dividing by it. Tops
        // below the collapsed one give negative values, e.g. top 1900 gives -100 / 1600 = -0.0625.
        return range <= 0 ? 0f : (float) (collapsedTop() - top) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (mainView != null) {
            // The main view is shortened by panelHeight so the collapsed strip does not cover its
            // bottom; the panel is as tall as the space below marginTop, so when expanded it ends
            // exactly at the bottom padding. Negative sizes are clamped to 0.
            mainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - panelHeight), MeasureSpec.EXACTLY));
        }
        if (slideableView != null) {
            slideableView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - marginTop), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mainView != null) {
            mainView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mainView.getMeasuredWidth(),
                    getPaddingTop() + mainView.getMeasuredHeight());
        }
        if (slideableView != null) {
            // HIDDEN puts the panel's top at the bottom edge whatever slideOffset holds; otherwise
            // the top is rebuilt from slideOffset.
            int top = state == State.HIDDEN ? getHeight() : topForOffset(slideOffset);
            slideableView.layout(getPaddingLeft(), top, getPaddingLeft() + slideableView.getMeasuredWidth(),
                    top + slideableView.getMeasuredHeight());
        }
    }

    private boolean isInDragArea(float x, float y) {
        View target = dragView != null ? dragView : slideableView;
        if (target == null || !target.isShown()) {
            return false;
        }
        int[] own = new int[2];
        int[] view = new int[2];
        // Both rects are compared in screen coordinates because the drag view may sit anywhere
        // inside the panel; the event's local coordinates get this layout's screen offset added.
        getLocationOnScreen(own);
        target.getLocationOnScreen(view);
        float sx = own[0] + x;
        float sy = own[1] + y;
        return sx >= view[0] && sx < view[0] + target.getWidth() && sy >= view[1] && sy < view[1] + target.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || slideableView == null || state == State.HIDDEN) {
            dragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean onPanel = ev.getY() >= slideableView.getTop();
            // Expanded, a gesture may start anywhere at or below the panel's top, but only while
            // the content reports being at its top; otherwise it must start in the drag area.
            // Expanded with contentAtTop false, every gesture is left to the children.
            isUnableToDrag = !(state == State.EXPANDED ? contentAtTop && onPanel : isInDragArea(ev.getX(), ev.getY()));
        }
        if (isUnableToDrag) {
            dragHelper.cancel();
            return false;
        }
        // The helper sees every event, including DOWN, so it can still recognise a drag on a later
        // MOVE when DOWN is not intercepted.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (dragViewTouchEvents && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // taps reach the drag view's children; only a real drag is taken
            return false;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || isUnableToDrag || slideableView == null) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mainView && coveredFadeColor != 0 && slideOffset > 0 && slideableView != null) {
            int alpha = (coveredFadeColor >>> 24) & 0xFF;
            // The colour's alpha is scaled by slideOffset and its RGB kept, e.g. alpha 200 at
            // offset 0.5 becomes 100. The rect stops at the panel's top, so only the uncovered
            // part of the main view is shaded, and it is drawn before the panel.
            coveredFadePaint.setColor((int) (alpha * slideOffset) << 24 | (coveredFadeColor & 0xFFFFFF));
            child.getDrawingRect(tmpRect);
            tmpRect.bottom = Math.min(tmpRect.bottom, slideableView.getTop());
            canvas.drawRect(tmpRect, coveredFadePaint);
        }
        return result;
    }

    private void onSettled() {
        if (panelSlideListener == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(slideableView);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(slideableView);
                break;
            default:
                panelSlideListener.onPanelCollapsed(slideableView);
                break;
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !isUnableToDrag && child == slideableView;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // Idle follows drags, release settles and programmatic slides alike. HIDDEN is
                // kept because a panel below the edge would otherwise read as collapsed; any
                // offset short of 1 counts as collapsed.
                if (state != State.HIDDEN) {
                    slideOffset = offsetForTop(slideableView.getTop());
                    state = slideOffset >= 1f ? State.EXPANDED : State.COLLAPSED;
                }
                onSettled();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Clamped at 0 because the hide animation carries the panel below the collapsed top,
            // where offsetForTop turns negative.
            slideOffset = Math.max(0f, offsetForTop(top));
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any upward fling expands and any downward one collapses; without vertical speed the
            // half-way mark decides, so 0.6 expands and exactly 0.5 collapses.
            boolean expand = yvel < 0 || yvel == 0 && slideOffset > 0.5f;
            state = expand ? State.EXPANDED : State.COLLAPSED;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? expandedTop() : collapsedTop());
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The travel between the two tops, e.g. 1800 - 200 = 1600; a range of 0 keeps the
            // helper from starting a vertical drag.
            return collapsedTop() - expandedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.min(Math.max(top, expandedTop()), collapsedTop());
        }
    }
}
