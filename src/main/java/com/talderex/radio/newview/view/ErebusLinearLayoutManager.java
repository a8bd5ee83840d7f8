/*
 * A LinearLayoutManager that keeps the parent's constructors and always asks for 300 extra pixels
 * of layout space beyond the visible area, so views just off screen are prepared before they
 * scroll in.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ErebusLinearLayoutManager extends LinearLayoutManager {
    public ErebusLinearLayoutManager(Context context) {
        super(context);
    }

    public ErebusLinearLayoutManager(Context context, int orientation,
                                     boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ErebusLinearLayoutManager(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The value is in pixels and ignores the state, the scroll direction and the item count.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state){
        //指定预留绘制区域,控制RecyclerView的滚动流畅
        return 300;
    }

}
