package com.talderex.radio.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list the caller keeps: it reads that same list, so the caller changes it
 * in place (or puts another list in its place) and calls notifyDataSetChanged. Subclasses write
 * getView with the inflater and context given here.
 */
public abstract class BaseCompatAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater layoutInflater;
    public List<T> data;

    public BaseCompatAdapter(Context context, List<T> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.data = list;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
