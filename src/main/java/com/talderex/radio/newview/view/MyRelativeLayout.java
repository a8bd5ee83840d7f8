/*
 * A RelativeLayout whose touch interception is switched from outside: while the flag is set,
 * gestures are taken from its children and handled here instead, where move positions are logged
 * before normal RelativeLayout handling.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.talderex.radio.utils.LogUtils;

public class MyRelativeLayout extends RelativeLayout {

    /**
     * Read on every touch event; false by default, so children receive touches until
     * setIsInterceptTouch(true) is called.
     */
    private boolean isInterceptTouch = false;
    private float downY = 0;
    private float moveY = 0;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsInterceptTouch(boolean isInterceptTouch) {
        this.isInterceptTouch = isInterceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isInterceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            LogUtils.e("event.getY()===> " + event.getY());
        }
        return super.onTouchEvent(event);
    }
}
