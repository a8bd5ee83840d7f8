package com.talderex.radio.component;

import android.content.Context;
import android.util.AttributeSet;

import com.talderex.radio.newview.view.NoScrollListview;

/**
 * A list shown at its full height (all rows, no scrolling of its own) inside a scrolling page; the
 * app's NoScrollListview does the measuring.
 */
public class ExpandableListView extends NoScrollListview {

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
