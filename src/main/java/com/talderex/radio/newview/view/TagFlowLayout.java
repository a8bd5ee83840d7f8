/*
 * setAdapter registers this layout as the adapter's change listener and then rebuilds the
 * children. A rebuild removes every child and asks the adapter for one view per item. Each view is
 * added with its own params or with wrap-content defaults, and gets a click listener that holds
 * its position. Calling notifyDataChanged on the adapter reaches onChanged, which repeats the
 * rebuild.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FlowLayout whose children come from a TagAdapter; a click on a tag is reported with its
 * position.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Old tag views are removed first so a rebuild never leaves stale children behind.
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            if (lp == null) {
                // Views without params get wrap-content MarginLayoutParams; other params types are
                // converted by addView through checkLayoutParams.
                lp = generateDefaultLayoutParams();
            }
            addView(tagView, lp);
            // This copy fixes the index in the lambda; positions stay as they are until the next
            // rebuild.
            final int position = i;
            tagView.setOnClickListener(v -> {
                // The listener is read at click time, so it can be set before or after setAdapter.
                // The boolean that onTagClick returns is not used here.
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
        }
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }
}
