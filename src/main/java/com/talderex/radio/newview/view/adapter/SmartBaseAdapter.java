/*
 * Base RecyclerView adapter that wraps a list of items with optional header and footer views, and
 * routes whole-row clicks and long clicks to listeners. Adapter positions run headers first, then
 * data items, then footers. Header and footer views are kept in sparse arrays keyed by their view
 * type, which lets onCreateViewHolder tell them apart from item types. For data rows,
 * onBindViewHolder subtracts the header count, stores the resulting data index as the row's tag
 * and calls the subclass's producerItemView; the click handlers read that tag back.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MainThreadUtils;
import com.talderex.radio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartBaseAdapter<T> extends RecyclerView.Adapter
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * View type bases for headers and footers; each added view takes the next key above its base.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    protected SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    protected SparseArrayCompat<View> mFootViews = new SparseArrayCompat<>();

    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;

    protected Context context;
    protected List<T> data;

    protected String PART_NOTIFY = "part_notify";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's before getViewHolder runs, so
        // subclasses that inflate with context use this one.
        context = parent.getContext();
        if (mHeaderViews.get(viewType) != null) {
            return ViewHolder2.createViewHolder(context, mHeaderViews.get(viewType));
        } else if (mFootViews.get(viewType) != null) {
            return ViewHolder2.createViewHolder(context, mFootViews.get(viewType));
        }
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isHeaderViewPos(position)) {
            return;
        }
        if (isFooterViewPos(position)) {
            return;
        }
        int pos = position - getHeadersCount();

        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);

        // Stores the data index, not the adapter position, so listeners get an index into data;
        // for example, with 2 headers, adapter position 3 is tagged 1.
        holder.itemView.setTag(pos);
        producerItemView(holder, pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (isHeaderViewPos(position)) {
            return;
        }
        if (isFooterViewPos(position)) {
            return;
        }
        int pos = position - getHeadersCount();
        // With no payloads, the row gets a full rebind through the two-argument method; any
        // payload routes to producePartItemView with the data index.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            producePartItemView(holder, pos);
        }
    }

    protected abstract void producePartItemView(RecyclerView.ViewHolder holder, int position);

    protected abstract void producerItemView(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    public int getRealItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        int itemCount = getHeadersCount() + getFootersCount() + getRealItemCount();

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // keyAt takes the position directly, because headers fill positions 0 through
            // getHeadersCount() - 1 in key order.
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // Example: 2 headers, 5 items and 1 footer give 8 rows, so position 7 is footer index
            // 7 - 2 - 5 = 0, with type 200000.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        } else {
            return getRealItemViewType(position - getHeadersCount());
        }
    }


    public int getRealItemViewType(int position) {
        // Returns RecyclerView's default type 0 unless overridden. Item types must stay clear of
        // the header and footer keys, because onCreateViewHolder checks those maps first.
        return super.getItemViewType(position);
    }

    public boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    public boolean isFooterViewPos(int position) {
        // Any position at or past headers plus data counts as a footer; with no footers, this is
        // never true for a valid position.
        return position >= getHeadersCount() + getRealItemCount();
    }


    public void addHeaderView(View view) {
        // The key is one past the largest existing key, starting at the base: the first header
        // gets 100000 and the second 100001.
        int key = mHeaderViews.size() == 0 ? BASE_ITEM_TYPE_HEADER
                : mHeaderViews.keyAt(mHeaderViews.size() - 1) + 1;
        mHeaderViews.put(key, view);
    }

    public void addFootView(View view) {
        // Uses the same key scheme as headers, starting at 200000.
        int key = mFootViews.size() == 0 ? BASE_ITEM_TYPE_FOOTER
                : mFootViews.keyAt(mFootViews.size() - 1) + 1;
        mFootViews.put(key, view);
    }

    public void removeFootView(View view) {
        // Finds the entry holding this view and removes it; the keys of the remaining footers do
        // not change.
        mFootViews.removeAt(mFootViews.indexOfValue(view));
    }

    public void removeHeadView(View view) {
        mHeaderViews.removeAt(mHeaderViews.indexOfValue(view));
    }

    public void removeAllHeadViews() {
        mHeaderViews.clear();
    }

    public void removeAllFooterViews() {
        mFootViews.clear();
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    public SparseArrayCompat<View> getFootersView() {
        return mFootViews;
    }

    public Context getContext() {
        return context;
    }

    public SmartBaseAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    /**
     * The list is cleared and refilled through runInMainThread together with the notification,
     * and null leaves it empty.
     */
    public void setData(List<T> datas) {
        LogUtils.e("setData=====>");
        MainThreadUtils.runInMainThread(context, () -> {
            data.clear();
            if (datas != null) {
                data.addAll(datas);
            }
            notifyDataSetChanged();
        });
    }

    public void addData(List<T> datas) {
        // Returns without any change or notification when Utils.isEmpty reports the list empty.
        if (Utils.isEmpty(datas)) {
            return;
        }
        data.addAll(datas);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public abstract void updatePlayState(int state);
 
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        // This handler is set only on the itemView of data rows, whose tag onBindViewHolder has
        // set.
        Integer position = (Integer) v.getTag();
        onItemClickListener.onItemClick(position, v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false to leave the long press unconsumed when no listener is set, and true after
        // the listener runs.
        if (onItemLongClickListener == null) {
            return false;
        }

        Integer position = (Integer) v.getTag();
        onItemLongClickListener.onItemLongClick(position, v);
        return true;
    }
}
