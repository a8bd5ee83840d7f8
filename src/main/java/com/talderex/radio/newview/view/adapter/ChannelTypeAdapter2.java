/*
 * Binds a two-level list of genre groups and their channels to a RecyclerView, where each row is
 * either a group header or a channel inside an expanded group. The inherited mIndexMap turns a
 * flat adapter position into a group index and a child index, and judgeType tells headers (0) from
 * children. Headers pick one of three layouts from the group's groupId. Expanding or collapsing a
 * group flips flags on both the ExpandGroupItem and its GenreGroupsEntity before a full refresh.
 * The playing mark lives in isPlaying flags on the entities, and oldPlayingPosition records which
 * ones to clear on the next change.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.ExpandGroupIndex;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.Utils;

import java.util.List;

public class ChannelTypeAdapter2 extends RecyclerExpandBaseAdapter<GenreGroupsEntity, Channels.Channel, RecyclerView.ViewHolder> {
    /**
     * Group index and child index (-1 for the header itself) last marked as playing; null until
     * the first two-argument updatePlayState call.
     */
    private int[] oldPlayingPosition;

    public ChannelTypeAdapter2(Context context, List<ExpandGroupItem<GenreGroupsEntity, Channels.Channel>> datas) {
        super(context, datas);
        this.data = datas;
    }

    /**
     * Yields the groupId of the group that owns the flat position. In getLayoutId, -10 and 0
     * select the recommend and private-channel header layouts, and any other id uses the generic
     * genre header layout.
     */
    @Override
    public int getHeaderViewType(int groupPosition) {
        int groupIndex = getGroupIndex(groupPosition);
        int headerId = data.get(groupIndex).getParent().groupId;
        if (headerId == -10) {
            headerId = -10;
        } else if (headerId == 0) {
            headerId = 0;
        }
        return headerId;
    }

    /**
     * A row pins only when it is a header (judgeType 0) whose group is expanded and has at least
     * one child. A collapsed group, an empty or null child list, or any child row gives false.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        if (judgeType(position) == 0) {
            int groupIndex = getGroupIndex(position);
            List<Channels.Channel> childs = data.get(groupIndex).getChildList();
            if (isExpand(groupIndex)) {
                return childs != null && !childs.isEmpty();
            }
            return false;
        } else return false;
    }

    /**
     * Takes an index into data, not a flat position. Both flags are flipped: isExpand reads the
     * ExpandGroupItem flag, while GenreGroupsEntity.isExpand picks the arrow icon when the header
     * is bound, so dropping either leaves state and icon out of step. A full refresh is used
     * because every row below the group shifts.
     */
    public void switchExpand(int position) {
        ExpandGroupItem<GenreGroupsEntity, Channels.Channel> expandGroupItem = data.get(position);
        boolean isExpand = expandGroupItem.isExpand();
        expandGroupItem.setExpand(!isExpand);
        GenreGroupsEntity item = data.get(position).getParent();
        item.isExpand = !isExpand;
        notifyDataSetChanged();
    }

    /**
     * Treats the argument as a group position: getRealPosition turns it into that header's flat
     * position, and mIndexMap maps it back to the group index whose flag is read. A missing map
     * entry throws NullPointerException here, whereas getGroupIndex falls back to 0.
     */
    public boolean isExpand(int position) {
        int realPosition = getRealPosition(position);
        int groupIndex = mIndexMap.get(realPosition).getGroupIndex();
        return data.get(groupIndex).isExpand();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Chooses header or child from judgeType of the inherited mTempPosition, not from viewType, so
     * that field must hold the position being created for. viewType only picks among the header
     * layouts via getLayoutId.
     */
    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (judgeType(mTempPosition) == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            return new GroupItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_inner, parent, false);
            return new ChannelInnerViewHolder(view);
        }
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Rows that are neither headers nor of view type 1 are left unbound.
     */
    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        if (judgeType(position) == 0) {
            onBindHeaderViewHolder(holder, position);
        } else if (getItemViewType(position) == 1) {
            onBindChildViewHolder(holder, position);
        }
    }

    private void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupItemHolder groupItemHolder = (GroupItemHolder) holder;
        // Reads mIndexMap directly, so a position without an entry throws here instead of
        // defaulting to group 0.
        int groupIndex = mIndexMap.get(position).getGroupIndex();
        ExpandGroupItem<GenreGroupsEntity, Channels.Channel> genreGroupsEntityChannelExpandGroupItem = data.get(groupIndex);
        GenreGroupsEntity item = genreGroupsEntityChannelExpandGroupItem.getParent();
        groupItemHolder.tvType.setText(item.groupName);

        // Passing the flat position works because getHeaderViewType also resolves it through
        // mIndexMap.
        int headerViewType = getHeaderViewType(position);
        // The two fixed kinds use bundled icons and clear any tint that a recycled holder may
        // still carry from a genre header.
        if (headerViewType == -10) {
            groupItemHolder.ivType.setImageResource(R.drawable.ic_fm_choice);
            groupItemHolder.ivType.setColorFilter(null);
        } else if (headerViewType == 0) {
            groupItemHolder.ivType.setImageResource(R.drawable.ic_private_channel);
            groupItemHolder.ivType.setColorFilter(null);
        } else {
            // Only ordinary genre headers show the more arrow and load their cover image. In dark
            // mode the cover is tinted white; otherwise the tint is cleared, because holders are
            // reused.
            groupItemHolder.ivChannelMore.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(item.cover, groupItemHolder.ivType);
            if (Utils.isDarkModeStatus(context)) {
                groupItemHolder.ivType.setColorFilter(Color.WHITE);
            } else {
                groupItemHolder.ivType.setColorFilter(null);
            }
        }
        // play状态可见性
        if (item.isPlaying) {
            groupItemHolder.ivPlayStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the layout, unlike GONE.
            groupItemHolder.ivPlayStatus.setVisibility(View.INVISIBLE);
        }
        // 列表收起和展开时箭头状态
        if (item.isExpand) {
            groupItemHolder.ivChannelMore.setImageResource(R.drawable.ic_inverted_close);
        } else {
            groupItemHolder.ivChannelMore.setImageResource(R.drawable.ic_inverted_triangle_black);
        }
        if (mOnHeaderClickListener != null) {
            // The listener is attached only if it was set before binding. The group index is
            // resolved from the bound position when the click happens.
            holder.itemView.setOnClickListener(v -> mOnHeaderClickListener.onHeaderClick(this, holder, getGroupIndex(position)));
        }
    }

    private void onBindChildViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelInnerViewHolder channelSub2ViewHolder = (ChannelInnerViewHolder) holder;
        int groupIndex = getGroupIndex(position);
        int childIndex = getChildIndex(position);
        Channels.Channel sub2Channel = data.get(groupIndex).getChildList().get(childIndex);
        // The tag is set before the null check so ChannelInnerViewHolder.onClick can read the
        // position even for a null channel slot.
        channelSub2ViewHolder.itemView.setTag(position);
        if (sub2Channel == null) {
            return;
        }
        channelSub2ViewHolder.tvName.setText(sub2Channel.name);
        if (sub2Channel.isPlaying) {
            channelSub2ViewHolder.ivPlayStatus.setVisibility(View.VISIBLE);
        } else {
            channelSub2ViewHolder.ivPlayStatus.setVisibility(View.INVISIBLE);
        }
        if (mOnChildClickListener != null) {
            // Group and child indices are captured at bind time and passed unchanged to the
            // listener.
            holder.itemView.setOnClickListener(v -> mOnChildClickListener.onChildClick(ChannelTypeAdapter2.this, holder, groupIndex, childIndex));
        }
    }

    @Override
    public void updatePlayState(int newPlayingPosition) {
    }

    /**
     * A position with no mIndexMap entry yields group 0 instead of failing; getChildIndex follows
     * the same rule.
     */
    public int getGroupIndex(int pos) {
        ExpandGroupIndex index = mIndexMap.get(pos);
        if (index == null) return 0;
        return index.getGroupIndex();
    }

    public int getChildIndex(int pos) {
        ExpandGroupIndex index = mIndexMap.get(pos);
        if (index == null) return 0;
        return index.getChildIndex();
    }

    /**
     * Converts a group position into its flat adapter position: each earlier group adds one header
     * row plus, if expanded, its child count. For example, with group 0 expanded holding 3
     * channels and group 1 collapsed, getRealPosition(2) is 3 + 2 = 5. Each isExpand call on an
     * earlier group calls back into this method.
     */
    public int getRealPosition(int groupPosition) {
        int totalCount = 0;
        for (int index = 0; index < groupPosition; index++) {
            if (isExpand(index)) {
                List<Channels.Channel> childList = data.get(index).getChildList();
                if (childList != null) {
                    totalCount += data.get(index).getChildList().size();
                }
            }
        }
        return totalCount + groupPosition;
    }

    // position change to groupPosition and displayPosition(-1 is header)
    public void updatePlayState(int newPlayingGroupPosition, int newPlayingDisplayPosition) {
        if (newPlayingGroupPosition < 0) {
            return;
        }
        // New flags are set before changeOldItem runs, and changeOldItem clears old entries only
        // where they differ from the new ones, so repeating the same position keeps its marks. A
        // negative display position marks only the group header.
        getData().get(newPlayingGroupPosition).getParent().isPlaying = true;
        if (newPlayingDisplayPosition >= 0) {
            getData().get(newPlayingGroupPosition).getChildList()
                    .get(newPlayingDisplayPosition).isPlaying = true;
        }
        changeOldItem(newPlayingGroupPosition, newPlayingDisplayPosition);
        notifyDataSetChanged();
    }

    /**
     * The first call only records the position. Later calls compare with the stored pair: for a
     * different group, the old header and its old child (if any) are cleared; within the same
     * group, only the old child is cleared, so the header stays marked. For example, old {2, 1}
     * with new {2, 3} clears child 1 of group 2, while new {4, -1} clears group 2's header and its
     * child 1.
     */
    private void changeOldItem(int newPlayingGroupPosition, int newPlayingDisplayPosition) {
        if (oldPlayingPosition == null) {
            oldPlayingPosition = new int[]{newPlayingGroupPosition, newPlayingDisplayPosition};
            return;
        }
        if (oldPlayingPosition[0] != newPlayingGroupPosition) {
            getData().get(oldPlayingPosition[0]).getParent().isPlaying = false;
            if (oldPlayingPosition[1] >= 0) {
                getData().get(oldPlayingPosition[0]).getChildList().get(oldPlayingPosition[1]).isPlaying = false;
            }
        } else if (oldPlayingPosition[1] != newPlayingDisplayPosition) {
            if (oldPlayingPosition[1] >= 0) {
                getData().get(oldPlayingPosition[0]).getChildList().get(oldPlayingPosition[1]).isPlaying = false;
            }
        }
        // The pair is overwritten in place, so after each call it names the latest marked
        // position.
        oldPlayingPosition[0] = newPlayingGroupPosition;
        oldPlayingPosition[1] = newPlayingDisplayPosition;
    }

    private OnHeaderClickListener mOnHeaderClickListener;

    /**
     * Receives the data index of the clicked header, the same kind of index switchExpand takes.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(ChannelTypeAdapter2 adapter, RecyclerView.ViewHolder holder, int groupPosition);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    private OnChildClickListener mOnChildClickListener;

    /**
     * Receives the data index of the group and the index within its child list.
     */
    public interface OnChildClickListener {
        void onChildClick(ChannelTypeAdapter2 adapter, RecyclerView.ViewHolder holder, int groupPosition, int childPosition);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    /**
     * Header binding uses all four views for every header kind, so each of the three header
     * layouts needs these ids.
     */
    static class GroupItemHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        ImageView ivType;
        ImageView ivPlayStatus;
        ImageView ivChannelMore;

        GroupItemHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            ivType = itemView.findViewById(R.id.iv_type);
            ivPlayStatus = itemView.findViewById(R.id.iv_play_status);
            ivChannelMore = itemView.findViewById(R.id.iv_channel_more);
        }
    }

    class ChannelInnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rlBody;
        public ImageView ivPlayStatus;
        public TextView tvName;

        public ChannelInnerViewHolder(final View itemView) {
            super(itemView);
            rlBody = itemView.findViewById(R.id.rl_body_view);
            ivPlayStatus = itemView.findViewById(R.id.iv_play_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            // The tag is the flat position written in onBindChildViewHolder. Only clicks on the
            // body view reach onItemClickListener.
            int position = (Integer) itemView.getTag();
            int viewId = v.getId();
            if (viewId == R.id.rl_body_view) {
                onItemClickListener.onItemClick(position, v);
            }
        }
    }

    /**
     * Maps a groupId from getHeaderViewType to a header layout: -10 gives the recommend layout, 0
     * the private channels layout, and anything else the generic genre header.
     */
    private int getLayoutId(int viewType) {
        if (viewType == -10) {
            return R.layout.view_channel_head_recommend;
        } else if (viewType == 0) {
            return R.layout.view_channel_head_channel;
        } else {
            return R.layout.view_channel_item_head;
        }
    }
}
