/*
 * Base callback for classified gestures, with a default for each kind that does nothing and
 * returns false, so a subclass overrides only the ones it needs. The integer codes name the
 * gesture kinds that doAction switches on.
 */
package com.talderex.radio.view.playervp;

import android.view.MotionEvent;

public abstract class ExpansionListener {

    /**
     * The gesture kinds that DragRecyclerView and CarouselRecyclerView pass to doAction.
     */
    public static final int ACTION_UP = 1;
    /**
     * Codes must stay distinct, since doAction tells them apart with a switch.
     */
    public static final int ACTION_DOWN = 2;
    public static final int ACTION_LEFT = 3;
    public static final int ACTION_RIGHT = 4;
    public static final int ACTION_SINGLE_TAB = 5;
    public static final int ACTION_DOUBLE_TAP = 6;
    public static final int ACTION_LONG_PRESS = 7;

    /**
     * scroll up
     */
    public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * scroll down
     */
    public boolean onScrollDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * scroll left
     */
    public boolean onScrollLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * scroll right
     */
    public boolean onScrollRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * long press
     */
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    /**
     * double tap
     */
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * single tap
     */
    public boolean onSingleTap(MotionEvent e) {
        return false;
    }
}
