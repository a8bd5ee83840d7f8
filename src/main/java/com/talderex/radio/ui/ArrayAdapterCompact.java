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

    public ArrayAdapterCompact(Context context) {
        super(context, 0);
    }

    /**
     * A copy of the items in their order; changing it leaves the adapter as it is.
     */
    public List<T> getAllItems() {
        List<T> items = new ArrayList<T>(getCount());
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }
}
