/*
 * A RelativeLayout that routes its interception decision through a stored touch listener. The
 * listener sees the press, but the press always goes on to the children whatever the listener
 * returns. Later events are intercepted whenever the listener returns true, and they then go to
 * this layout's own touch handling.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ErebusRelativeLayout extends RelativeLayout {

    /**
     * This is kept beside the view's own listener so that interception can call it too. It stays
     * null until setOnTouchListener is called.
     */
    private OnTouchListener onTouchListener;

    public ErebusRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public ErebusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErebusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(onTouchListener != null){
                onTouchListener.onTouch(ErebusRelativeLayout.this,ev);
            }
            //false: 交给子控件处理事件，后续会再次调用到该方法
            return false;

        }else {
            //父控件自己处理事件,不再调用子系的该方法
            if(onTouchListener != null)
                return onTouchListener.onTouch(ErebusRelativeLayout.this,ev);
        }
        return false;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.onTouchListener = l;
        super.setOnTouchListener(l);
    }
}
