// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter), which no reachable registry
// serves. A RecyclerView adapter over groups: each group is an optional header row, its children and an
// optional footer row, one after another. Subclasses give the counts, the layouts and the binding; the
// notify* calls name a group (and a child) and are turned into the rows' positions.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int HEADER = 0;
    private static final int CHILD = 1;
    private static final int FOOTER = 2;

    protected Context mContext;
    /** Each RecyclerView view type stands for one {kind, the subclass's view type}. */
    private final List<int[]> viewTypes = new ArrayList<>();
    /** Children per group as the RecyclerView last counted them. */
    private int[] childCounts = new int[0];

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        // Fixed at 0 here. The library's default is its own header type constant. Children and
        // footers always reach getChildLayout and getFooterLayout with 0 (see getItemViewType),
        // while the library passes its own child and footer type constants by default.
        return 0;
    }

    private int groupSize(int groupPosition, int children) {
        return (hasHeader(groupPosition) ? 1 : 0) + children + (hasFooter(groupPosition) ? 1 : 0);
    }

    private int groupStart(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += groupSize(i, getChildrenCount(i));
        }
        return position;
    }

    /** {group, kind, child} of an adapter position. */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            int children = getChildrenCount(group);
            int size = groupSize(group, children);
            if (position < size) {
                if (hasHeader(group) && position == 0) {
                    return new int[]{group, HEADER, -1};
                }
                int child = position - (hasHeader(group) ? 1 : 0);
                return child < children ? new int[]{group, CHILD, child} : new int[]{group, FOOTER, -1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        childCounts = new int[getGroupCount()];
        for (int i = 0; i < childCounts.length; i++) {
            childCounts[i] = getChildrenCount(i);
            count += groupSize(i, childCounts[i]);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        int type = place[1] == HEADER ? getHeaderViewType(place[0]) : 0;
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == place[1] && viewTypes.get(i)[1] == type) {
                return i;
            }
        }
        viewTypes.add(new int[]{place[1], type});
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] kindAndType = viewTypes.get(viewType);
        int layout;
        if (kindAndType[0] == HEADER) {
            layout = getHeaderLayout(kindAndType[1]);
        } else if (kindAndType[0] == FOOTER) {
            layout = getFooterLayout(kindAndType[1]);
        } else {
            layout = getChildLayout(kindAndType[1]);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] == HEADER) {
            onBindHeaderViewHolder(holder, place[0]);
        } else if (place[1] == FOOTER) {
            onBindFooterViewHolder(holder, place[0]);
        } else {
            onBindChildViewHolder(holder, place[0], place[2]);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyHeaderChanged(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount() && hasHeader(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition));
        }
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()
                && childPosition >= 0 && childPosition < getChildrenCount(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition);
        }
    }

    /** The group's children have just come in (it was empty, e.g. collapsed). */
    public void notifyChildrenInserted(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            notifyItemRangeInserted(groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0),
                    getChildrenCount(groupPosition));
        }
    }

    /** The group's children, as last told, have just gone. */
    public void notifyChildrenRemoved(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < childCounts.length) {
            notifyItemRangeRemoved(groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0),
                    childCounts[groupPosition]);
        } else {
            notifyDataSetChanged();
        }
    }
}
