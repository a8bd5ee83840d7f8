/*
 * A ScrollView that reports reaching the top or the bottom through one listener, passes every
 * scroll change to another, and takes over touch moves that are judged vertical. Interception
 * keeps the previous event's position in two fields that are updated after every event. Each move
 * is therefore compared with the event just before it, not with the press.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talderex.radio.utils.AngleUtils;

public class GetTopAndBottomScrollView extends ScrollView {

    private OnScrollStateListener onScrollStateListener;
    private OnScrollListener onScrollListener;
    private float mLastXIntercept = 0.0f;
    private float mLastYIntercept = 0.0f;


    public GetTopAndBottomScrollView(@NonNull Context context) {
        super(context);
    }

    public GetTopAndBottomScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GetTopAndBottomScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollStateChangeListener(OnScrollStateListener onScrollStateListener) {
        this.onScrollStateListener = onScrollStateListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // The top is checked first, so content too short to scroll, where scrollY stays 0, reports
        // the top and never the bottom.
        if (scrollY == 0) {
            if (null != onScrollStateListener) {
                onScrollStateListener.onScrollToTop();
            }

        } else if (clampedY) {
            if (null != onScrollStateListener) {
                onScrollStateListener.onScrollToBottom();
            }
        }
    }

    /**
     * 监听滑动
     *
     * @param l    新的x坐标
     * @param t    新的y坐标
     * @param oldl 旧的x坐标
     * @param oldt 旧的y坐标
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollListener(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // On a press the ScrollView still records its own down state through the parent's
                // intercept and onTouchEvent, but it returns false so that the children get the
                // press.
                super.onInterceptTouchEvent(ev);
                onTouchEvent(ev);
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = Math.abs(x - mLastXIntercept);
                final float deltaY = Math.abs(y - mLastYIntercept);
                // AngleUtils turns the two distances into an angle and judges it. A vertical
                // result takes the gesture away from the child.
                if (AngleUtils.isVerticalSlide(AngleUtils.getAngle(Math.abs(deltaX), Math.abs(deltaY)))) {
                    intercepted = true;
                }else{
                    intercepted = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            default:
                break;
        }
        // The position is saved for every action, including down and up, so the next move measures
        // from here.
        mLastXIntercept = x;
        mLastYIntercept = y;
        return intercepted;
    }


    public interface OnScrollStateListener {
        void onScrollToTop();

        void onScrollToBottom();
    }

    public interface OnScrollListener {
        void onScrollListener(int l, int t, int oldl, int oldt);
    }
}
