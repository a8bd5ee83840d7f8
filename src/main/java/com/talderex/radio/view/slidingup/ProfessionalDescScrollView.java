/*
 * A ScrollView that decides on each move whether an externally given container may intercept the
 * gesture. A mostly vertical pull downward from the top is left to the container, and other
 * vertical moves are kept here. Nothing changes until setVgContainer supplies the container, and
 * every event then goes on to the normal ScrollView dispatch.
 */
package com.talderex.radio.view.slidingup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ProfessionalDescScrollView extends ScrollView {

    private int mTouchSlop = 4;
    private int lastX;
    private int lastY;
    private int currentY;
    private ViewGroup vgContainer;
    boolean isAtTop;


    public ProfessionalDescScrollView(Context context) {
        this(context, null);
    }

    public ProfessionalDescScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ProfessionalDescScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setVgContainer(ViewGroup vgContainer) {
        this.vgContainer = vgContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child must exist after inflation. A clickable child consumes ACTION_DOWN, so the rest
        // of the gesture keeps reaching this view.
        getChildAt(0).setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (vgContainer != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // These fields are set only on ACTION_DOWN, so each move is measured from the
                    // start point, not from the previous move.
                    currentY = (int) event.getY();
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    vgContainer.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;
                    // Moves with more horizontal than vertical travel leave the container flag as
                    // it was. For example, a down at (100,200) and a move at (110,260) count as
                    // vertical, and with scrollY 0 and 260 > 200 the container may intercept.
                    if (Math.abs(deltaX) <= Math.abs(deltaY)) {
                        // 在顶部且向下拉时交给容器拦截
                        if (isAtTop() && y > currentY) {
                            vgContainer.requestDisallowInterceptTouchEvent(false);

                        } else {
                            if (y < currentY) {
                                vgContainer.requestDisallowInterceptTouchEvent(true);
                            }
                            vgContainer.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 是否滑到顶部 即scrolly =0
     */
    public boolean isAtTop() {
        return getScrollY() == 0;
    }

}
