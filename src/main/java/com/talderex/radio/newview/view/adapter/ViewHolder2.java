/*
 * Wraps a ready-made item view in a RecyclerView holder and caches child lookups by id, so each id
 * is searched in the view tree once and later calls return the cached view.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a ready-made item view (the header and footer views of SmartBaseAdapter).
 */
public class ViewHolder2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    public ViewHolder2(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    public static ViewHolder2 createViewHolder(Context context, View itemView) {
        return new ViewHolder2(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A lookup that finds nothing stores null, and a stored null reads back as missing, so
            // that id is searched again on the next call.
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
