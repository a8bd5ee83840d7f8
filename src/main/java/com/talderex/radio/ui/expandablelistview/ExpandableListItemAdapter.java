package com.talderex.radio.ui.expandablelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.ui.ArrayAdapterCompact;

import java.util.HashSet;
import java.util.Set;

/**
 * A list whose rows have a title part and a content part that opens under it. Each row is the
 * given layout; the title view of the subclass goes into its title parent and the content view
 * into its content parent. A tap on the action view (setActionViewResId) or, without one, on the
 * title opens or closes the content of that row.
 */
public abstract class ExpandableListItemAdapter<T> extends ArrayAdapterCompact<T> {

    private final int layoutResId;
    private final int titleParentResId;
    private final int contentParentResId;
    private int actionViewResId;
    private final Set<Integer> expanded = new HashSet<>();

    public ExpandableListItemAdapter(Context context, int layoutResId, int titleParentResId, int contentParentResId) {
        super(context);
        this.layoutResId = layoutResId;
        this.titleParentResId = titleParentResId;
        this.contentParentResId = contentParentResId;
    }

    public abstract View getTitleView(int position, View convertView, ViewGroup parent);

    public abstract View getContentView(int position, View convertView, ViewGroup parent);

    /**
     * The view inside the title that opens and closes the content.
     */
    public void setActionViewResId(int resId) {
        actionViewResId = resId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        ViewGroup titleParent = (ViewGroup) row.findViewById(titleParentResId);
        final ViewGroup contentParent = (ViewGroup) row.findViewById(contentParentResId);

        View oldTitle = titleParent.getChildCount() > 0 ? titleParent.getChildAt(0) : null;
        View title = getTitleView(position, oldTitle, titleParent);
        if (title != oldTitle) {
            titleParent.removeAllViews();
            titleParent.addView(title);
        }
        View oldContent = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        View content = getContentView(position, oldContent, contentParent);
        if (content != oldContent) {
            contentParent.removeAllViews();
            contentParent.addView(content);
        }
        contentParent.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);

        View action = actionViewResId != 0 ? title.findViewById(actionViewResId) : null;
        (action != null ? action : title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position, contentParent);
            }
        });
        return row;
    }

    private void toggle(int position, View contentParent) {
        if (expanded.remove(position)) {
            contentParent.setVisibility(View.GONE);
        } else {
            expanded.add(position);
            contentParent.setVisibility(View.VISIBLE);
        }
    }
}
