/*
 * A RecyclerView for the carousel that turns touch gestures into ExpansionListener callbacks: up,
 * down, left and right flings, single taps, double taps and long presses. It registers itself as
 * its own OnItemTouchListener, so each event that reaches interception is fed to a
 * GestureDetector. MySimpleOnGestureListener classifies the gesture and doAction forwards it.
 * While the list is settling after a scroll, dispatchTouchEvent consumes every event. Separately,
 * doAction drops taps and long presses that arrive while settling.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.utils.AngleUtils;
import com.talderex.radio.utils.LogUtils;

/**
 * @props 轮播专用，不支持手指直接滑动切换歌曲，可进行点击、长按等操作
 * 主要用来（切换歌曲）router
 */
public class CarouselRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    private String TAG =  this.getClass().getSimpleName();

    private static final int FLIP_ANGLE = 45;
    /**
     * Minimum horizontal travel in pixels between the down and up events for a non-vertical fling
     * to count as left or right.
     */
    private static final float FLIP_DISTANCE = 50;
    private View emptyView;
    private GestureDetector gestureDetector;
    private ExpansionListener expansionListener;
    private Context context;

    public CarouselRecyclerView(Context context) {
        super(context);
        init();
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        gestureDetector = new GestureDetector(new MySimpleOnGestureListener());
        // Registering itself sends RecyclerView's item-touch interception calls to the
        // two-argument onInterceptTouchEvent below.
        addOnItemTouchListener(this);
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    /**
     * When the detector returns true, RecyclerView hands the rest of that gesture to the empty
     * onTouchEvent below instead of scrolling with it; false leaves normal handling in place.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        /**交给MySimpleOnGestureListener处理手势 **/
        return gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Left empty, so events after an interception are simply dropped.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    // type: 1上 2下 3左 4右 5单击 6双击 7长按
    private void doAction(int type, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (expansionListener == null) {
            return;
        }
        switch (type) {
            case ExpansionListener.ACTION_UP:
                expansionListener.onScrollUp(e1, e2, velocityX, velocityY);
                break;
            case ExpansionListener.ACTION_DOWN:
                expansionListener.onScrollDown(e1, e2, velocityX, velocityY);
                break;
            case ExpansionListener.ACTION_LEFT:
                expansionListener.onScrollLeft(e1, e2, velocityX, velocityY);
                break;
            case ExpansionListener.ACTION_RIGHT:
                expansionListener.onScrollRight(e1, e2, velocityX, velocityY);
                break;
            case ExpansionListener.ACTION_SINGLE_TAB:
                if (isScrolling())
                    return;
                expansionListener.onSingleTap(e1);
                break;
            case ExpansionListener.ACTION_DOUBLE_TAP:
                if (isScrolling())
                    return;
                expansionListener.onDoubleTap(e1);
                break;
            case ExpansionListener.ACTION_LONG_PRESS:
                if (isScrolling())
                    return;
                expansionListener.onLongPress(e1);
                break;
        }
    }

    class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // 长按屏幕
            doAction(ExpansionListener.ACTION_LONG_PRESS, e, null, 0, 0);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            showLog("滑动===>x===>" + velocityX + "y====>" + velocityY);
            // The vertical check uses the angle of the velocity vector from AngleUtils; screen y
            // grows downward, so a positive velocityY means a downward swipe.
            if (AngleUtils.isVerticalSlide(AngleUtils.getAngle(velocityX, velocityY))) {
                if (velocityY > 0) {
                    doAction(ExpansionListener.ACTION_DOWN, e1, e2, velocityX, velocityY);
                } else {
                    doAction(ExpansionListener.ACTION_UP, e1, e2, velocityX, velocityY);
                }
            } else {
                // Left and right are decided by finger travel, not velocity. Example: down at x
                // 300 and up at x 200 is 100 > 50, so it is left. A horizontal fling shorter than
                // 50 either way fires nothing and returns true.
                if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                    doAction(ExpansionListener.ACTION_LEFT, e1, e2, velocityX, velocityY);
                    // This return value becomes the detector's result and therefore the
                    // interception result: left and right return false, while vertical and short
                    // horizontal flings return true.
                    return false;
                } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                    doAction(ExpansionListener.ACTION_RIGHT, e1, e2, velocityX, velocityY);
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击屏幕
            doAction(ExpansionListener.ACTION_DOUBLE_TAP, e, null, 0, 0);
            // Returning false keeps the double tap from being intercepted, so the touch still
            // reaches the list and its children.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 单击屏幕
            doAction(ExpansionListener.ACTION_SINGLE_TAB, e, null, 0, 0);
            // Only fires once the detector has ruled out a double tap, so a double tap never
            // produces a single tap as well.
            return false;
        }


    }

    private void showLog(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }


    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }



    @Override
    public boolean onTouchEvent(MotionEvent e) {
        LogUtils.e("onTouchEvent", "isSmoothScrolling====>" + getLayoutManager().isSmoothScrolling());
        /**
         * RecyclerView滑动中，事件被消耗
         */

        if(processTouchEvent(e)){
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        /**
         * 处理View的事件分发
         * 如果RecyclerView滑动中，事件被消耗，不会执行View 的 onTouchEvent()
         */
        if(processTouchEvent(e)){
            return true;
        }
       return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);

    }

    /**
     * Only SCROLL_STATE_SETTLING counts, so a finger drag in progress is not treated as scrolling.
     */
    public boolean isScrolling() {
        return getScrollState() == SCROLL_STATE_SETTLING;
    }

    private boolean processTouchEvent(MotionEvent e){
        if (isScrolling())
           return true;
        return false;
    }

}
