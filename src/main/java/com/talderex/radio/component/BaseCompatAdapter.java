package com.talderex.radio.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list the caller keeps: it reads that same list, so the caller changes it
 * in place and calls notifyDataSetChanged. Subclasses write getView with the inflater and context
 * given here.
 */
public abstract class BaseCompatAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater layoutInflater;
    protected final List<T> list;

    public BaseCompatAdapter(Context context, List<T> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
