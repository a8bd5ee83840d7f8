package com.talderex.radio.component.pinrecyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;

/**
 * An adapter over groups whose header rows stay pinned at the top of a PinnedHeaderRecyclerView
 * while their group scrolls by. isPinnedPosition names the header rows; the pinned copy is made and
 * bound like an ordinary row unless a subclass overrides onCreatePinnedViewHolder and
 * onBindPinnedViewHolder.
 */
public abstract class PinnedHeaderAdapter<G, C, VH extends RecyclerView.ViewHolder>
        extends SmartBaseAdapter<ExpandGroupItem<G, C>> {

    public PinnedHeaderAdapter(Context context) {
        super(context);
    }

    /** True for the adapter positions whose row pins at the top. */
    public abstract boolean isPinnedPosition(int position);

    public RecyclerView.ViewHolder onCreatePinnedViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder(viewHolder, position);
    }
}
