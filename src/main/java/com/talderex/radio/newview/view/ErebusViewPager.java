/*
 * A ViewPager that, when given a parent, keeps horizontal drags for itself and hands mostly
 * vertical ones back to the parent. An optional listener both sees every dispatched event and can
 * stop the pager from intercepting. Distances are measured from the press point, since lastX and
 * lastY are set only on ACTION_DOWN.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.newview.interfaces.ErebusTouchListener;

public class ErebusViewPager extends ViewPager {

    private ViewGroup parent;

    private int lastX;
    private int lastY;

    private ErebusTouchListener touchListener;

    public ErebusViewPager(@NonNull Context context) {
        super(context);
    }

    public ErebusViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parent != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int disX = x - lastX;
                    int disY = y - lastY;
                    // Example: a press at (50,50) and a move to (60,90) give 40 > 10, so the
                    // parent may intercept. A tie counts as horizontal and keeps interception
                    // blocked.
                    if (Math.abs(disY) > Math.abs(disX)) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
        }
        // The listener sees every event, with or without a parent, and its return value is ignored
        // here.
        if(touchListener != null){
            touchListener.touch(this,ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchTouchListener(ErebusTouchListener touchListener){
        this.touchListener = touchListener;
    }

    /**
     * Events that reach interception call the listener a second time. A true result stops the
     * pager from intercepting, and false leaves the decision to ViewPager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchListener != null){
            boolean result = touchListener.touch(this,ev);
            return result ? false : super.onInterceptTouchEvent(ev);
        }
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
