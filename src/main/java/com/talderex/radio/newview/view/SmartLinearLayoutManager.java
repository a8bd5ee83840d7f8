/*
 * Linear layout manager whose constructors pass straight through to LinearLayoutManager; the list
 * views choose vertical or horizontal orientation after construction.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SmartLinearLayoutManager extends LinearLayoutManager {
    public SmartLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * The annotation limits orientation to RecyclerView.HORIZONTAL or RecyclerView.VERTICAL.
     */
    public SmartLinearLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SmartLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
