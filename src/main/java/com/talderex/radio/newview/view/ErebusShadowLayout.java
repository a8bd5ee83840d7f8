/*
 * A ShadowLayout that, after each change to its own layout, asks every direct child to lay itself
 * out again. Each constructor calls init, which registers that listener once per instance. The
 * drawChild and onLayout overrides only forward to the parent class.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ytjojo.shadowlayout.ShadowLayout;

public class ErebusShadowLayout extends ShadowLayout {

    public ErebusShadowLayout(Context context) {
        super(context);
        init();

    }

    public ErebusShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErebusShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener ignores the old and new bounds it is given. requestLayout only schedules
     * another pass for each child and does not measure it at once.
     */
    private void init(){
        // 布局变化时让子控件重新布局
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int j = 0; j < getChildCount(); j++) {
                    View child = getChildAt(j);
                    child.requestLayout();
                }
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


}
