/*
 * A ViewGroup with no layout logic: onLayout is empty, so any children added are never positioned
 * and keep zero bounds.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class IronRecyclerView extends ViewGroup {

    public IronRecyclerView(Context context) {
        super(context);
    }


    public IronRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IronRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
