/*
 * Flattens a list of groups into adapter positions for a pinned-header list: each group takes one
 * header position, followed by its children only while the group is expanded. getRealItemCount
 * walks the groups, returns the flat count and records in mIndexMap which group and child each
 * flat position belongs to. getRealItemViewType and judgeType repeat the same walk to classify a
 * single position. setData swaps the list and clears the map, which is rebuilt on the next count.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.apimodel.ExpandGroupIndex;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerExpandBaseAdapter<G, C, VH extends RecyclerView.ViewHolder> extends PinnedHeaderAdapter<G, C, VH> {

    protected static final int VIEW_TYPE_ITEM_SECTION = 0;

    protected static final int VIEW_TYPE_ITEM_CONTENT = 1;

    /**
     * Maps a flat position to ExpandGroupIndex(group index, child index or -1 for the header, the
     * group's child count); filled by getRealItemCount.
     */
    protected SparseArray<ExpandGroupIndex> mIndexMap;

    /**
     * Holds the position most recently classified by getRealItemViewType and is overwritten on
     * each call.
     */
    protected int mTempPosition;


    public RecyclerExpandBaseAdapter(Context context) {
        this(context, new ArrayList<ExpandGroupItem<G, C>>());
    }

    public RecyclerExpandBaseAdapter(Context context, List<ExpandGroupItem<G, C>> data) {
        super(context);
        this.data = data;
        mIndexMap = new SparseArray<>();
    }

    @Override
    public void setData(List<ExpandGroupItem<G, C>> data) {
        this.data = data;
        // Drops mappings from the old list; otherwise getRealItemCount only overwrites entries and
        // never removes them.
        mIndexMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM_SECTION;
    }

    /**
     * Example: group A expanded with 2 children and group B collapsed with 3 give position 0 = A's
     * header, 1–2 = A's children and 3 = B's header; position 4 or beyond throws.
     */
    @Override
    public int getRealItemViewType(int position) {
        mTempPosition = position;
        int totalCount = 0;
        for (ExpandGroupItem<G, C> groupItem : data) {
            totalCount++;
            if (position == totalCount - 1) {
                // Header rows go through getHeaderViewType, so a subclass can return its own
                // header type.
                return getHeaderViewType(position);
            }
            if (groupItem.getChildList() != null && groupItem.isExpand()) {
                totalCount += groupItem.getChildList().size();
            }

            if (position < totalCount) {
                return VIEW_TYPE_ITEM_CONTENT;
            }
        }

        throw new IllegalArgumentException("getItemViewType exception");
    }


    @Override
    public int getRealItemCount() {
        if (null == data || data.isEmpty()) {
            return 0;
        }

        int totalCount = 0;
        for (int i = 0; i < data.size(); i++) {
            ExpandGroupItem<G, C> groupItem = data.get(i);
            totalCount++;

            // The stored child count is the full list size, even while the group is collapsed.
            mIndexMap.put(totalCount - 1, new ExpandGroupIndex(i, -1, groupItem.getChildList() == null ? 0 : groupItem.getChildList().size()));

            // children follow their group header only while the group is expanded
            int childStart = totalCount;
            if (groupItem.getChildList() != null && groupItem.isExpand()) {
                totalCount += groupItem.getChildList().size();
            }

            // Child index is the offset from the group's first child position, so A's children at
            // positions 1 and 2 get child indices 0 and 1.
            for (int j = childStart; j < totalCount; j++) {
                mIndexMap.put(j, new ExpandGroupIndex(i, j - childStart, groupItem.getChildList() == null ? 0 : groupItem
                        .getChildList().size()));
            }
        }

        return totalCount;

    }


    /**
     * Same walk as getRealItemViewType, but it always reports VIEW_TYPE_ITEM_SECTION for headers,
     * ignoring any getHeaderViewType override, and it leaves mTempPosition untouched.
     */
    public int judgeType(int position) {
        int totalCount = 0;
        for (ExpandGroupItem<G, C> groupItem : data) {
            totalCount++;
            if (position == totalCount - 1) {
                return VIEW_TYPE_ITEM_SECTION;
            }
            if (groupItem.getChildList() != null && groupItem.isExpand()) {
                totalCount += groupItem.getChildList().size();
            }
            if (position < totalCount) {
                return VIEW_TYPE_ITEM_CONTENT;
            }
        }

        throw new IllegalArgumentException("judgeType exception");
    }

    protected int getHeaderViewType(int position) {
        return VIEW_TYPE_ITEM_SECTION;
    }


}
