/*
 * RecyclerView subclass whose setScrollEnable is how the block views switch a list between
 * scrolling and non-scrolling. Measuring and touch dispatch are left to RecyclerView.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SmartRecyclerView extends RecyclerView {

    private Context context;

    public SmartRecyclerView(Context context) {
        super(context);
        init();
    }

    public SmartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);


    }

    public void setScrollEnable(boolean enable){
        // With true, setHasFixedSize is false and nested scrolling is on. With false, the size is
        // marked fixed and the list stops dispatching nested scrolls to its parent.
        setHasFixedSize(!enable);
        setNestedScrollingEnabled(enable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
