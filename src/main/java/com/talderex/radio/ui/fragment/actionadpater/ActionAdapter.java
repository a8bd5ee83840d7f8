/*
 * Base list adapter for multi-select mode: it inflates and recycles rows that hold a checkbox and
 * two text views, leaves filling each row to subclasses through buildChildView, and keeps the
 * checked state per position in a SparseBooleanArray shared with them. Callers should size that
 * array with resetCheckedArray before reading counts or checked items, since both look up keys 0
 * through size()-1.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.ui.ArrayAdapterCompact;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选播放列表Adapter
 */
public abstract class ActionAdapter<T> extends ArrayAdapterCompact<T> {
    protected final LayoutInflater inflater;
    protected final SparseBooleanArray checkedArray;
    protected final CompoundButton.OnCheckedChangeListener listener;

    public ActionAdapter(Context context,
                         CompoundButton.OnCheckedChangeListener listener) {
        super(context);
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedArray = new SparseBooleanArray();
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as the view tag, and a recycled row reuses that holder,
        // so buildChildView must reset every field it touches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.action_mode_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        buildChildView(position, holder);
        return convertView;
    }

    public abstract void buildChildView(int position, ViewHolder holder);

    /**
     * Flips the row's checkbox and records the new state; e.g. a box that was checked becomes
     * unchecked and its position maps to false. Returns the updated total. v must be a row made by
     * getView, whose tag holds its ViewHolder.
     */
    public int toggleChecked(int position, View v) {
        ViewHolder vh = (ViewHolder) v.getTag();
        boolean isChecked = vh.checkBox.isChecked();
        vh.checkBox.setChecked(!isChecked);
        if (isChecked) {
            checkedArray.put(position, false);
        } else {
            checkedArray.put(position, true);
        }
        return getCheckedCount();
    }

    public int getCheckedCount() {
        int sum = 0;
        // Reads key i for each i below size(); a key that was never put reads as false.
        for (int i = 0; i < checkedArray.size(); i++) {
            sum += checkedArray.get(i) ? 1 : 0;
        }
        return sum;
    }

    public void resetCheckedArray(int length) {
        checkedArray.clear();
        for (int i = 0; i < length; i++)
            checkedArray.put(i, false);
    }

    public List<T> getCheckedItem() {
        List<T> items = new ArrayList<>();
        List<T> all = getAllItems();
        // Position i of the checked array picks element i of getAllItems, so the array and the
        // item list must cover the same positions.
        for (int i = 0; i < checkedArray.size(); i++) {
            if (checkedArray.get(i)) {
                items.add(all.get(i));
            }
        }
        return items;
    }

    class ViewHolder {
        @BindView(android.R.id.checkbox)
        CheckBox checkBox;
        @BindView(android.R.id.text1)
        TextView title;
        @BindView(android.R.id.text2)
        TextView channel;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
