package com.michael.cdbc.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over data; subclasses make the row views with layoutInflater.
 */
public abstract class BaseCompatAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater layoutInflater;
    /** The rows shown; a caller may put another list in its place and notify. */
    public List<T> data;

    public BaseCompatAdapter(Context context, List<T> data) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
