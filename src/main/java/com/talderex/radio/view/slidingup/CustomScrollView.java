/*
 * A ScrollView that hands a downward drag to its parent when the drag starts with the content at
 * the top, and keeps every other vertical gesture for itself. The choice is made once per gesture,
 * on the first move past the touch slop, and stored in scrollMode. onTouchEvent reads scrollMode
 * and declines events in drag mode.
 */
package com.talderex.radio.view.slidingup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private float downY;

    /** 对内部child滑动不处理
     *
     */
    private static final int TOUCH_IDLE = 0;
    /** 父类消费事件
     *
     */
    private static final  int TOUCH_INNER_CONSIME  = 1;
    /** 整个布局消费事件
     *
     */
    private static final int TOUCH_DRAG_LAYOUT = 2;

    private int scrollMode;
    private int mTouchSlop = 4;
    boolean isAtTop;

    public CustomScrollView(Context context){
        this(context,null);
    }
    public CustomScrollView(Context context, AttributeSet attrs){
        this(context,attrs,android.R.attr.scrollViewStyle);
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child must exist after inflation. Making it clickable lets it consume ACTION_DOWN, so
        // the rest of the gesture keeps reaching this view.
        getChildAt(0).setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            downY = ev.getRawY();
            // The top state is read only at ACTION_DOWN, so content that reaches the top later in
            // the same gesture does not switch to drag mode.
            isAtTop = isAtTop();
            scrollMode = TOUCH_IDLE;
            //手指move的时候,ScrollView就会把上级ViewGroup事件拦截掉,所以我在这里将上级ViewGroup的事件拦截屏蔽
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if (ev.getAction() == MotionEvent.ACTION_MOVE){
           if (scrollMode == TOUCH_IDLE){
               // Positive dy means the finger moved up. For example, a down at 500 and a move at
               // 530 give -30, which with a slop of 8 and the content at the top selects drag
               // mode.
               float dy = downY - ev.getRawY();
               if (Math.abs(dy) >mTouchSlop){
                   if (dy < 0 && isAtTop){
                       //向下拉且在顶部
                       scrollMode = TOUCH_DRAG_LAYOUT;
                       //交回父类处理　包括拦截
                       getParent().requestDisallowInterceptTouchEvent(false);
                       return true;
                   }else {
                       //其余都由自己消费
                       scrollMode = TOUCH_INNER_CONSIME;
                   }
               }
           }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollMode == TOUCH_DRAG_LAYOUT){
            //不处理事件　交回父类处理
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 是否滑到顶部 即scrolly =0
     */
    public boolean isAtTop(){
       return getScrollY() == 0;
    }
}
