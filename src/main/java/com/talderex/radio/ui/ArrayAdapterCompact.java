package com.talderex.radio.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter whose subclasses build their own item views in getView, so no item layout is
 * given, and which hands out all of its items at once.
 */
public class ArrayAdapterCompact<T> extends ArrayAdapter<T> {

    private final List<T> items;

    public ArrayAdapterCompact(Context context) {
        this(context, new ArrayList<T>());
    }

    private ArrayAdapterCompact(Context context, List<T> items) {
        super(context, 0, items);
        this.items = items;
    }

    /**
     * The adapter's own items in their order: removing one there removes it from the adapter (call
     * notifyDataSetChanged after).
     */
    public List<T> getAllItems() {
        return items;
    }
}
