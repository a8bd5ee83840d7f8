/*
 * Shows genre groups as an expandable list: each group has a header, and its channels appear as
 * children only while the group is expanded. The group's groupId doubles as the header view type,
 * and getHeaderLayout maps -10 to the recommend layout, 0 to the private-channel layout and any
 * other id to the generic header. Expanding or collapsing flips the group's isExpand flag and
 * refreshes with either an animated insert/remove or a full refresh. Playing marks live as
 * isPlaying flags on groups and channels; updatePlayState sets the new ones and notifyOldItem
 * clears the previous ones using the pair remembered in oldPlayingPosition.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

@Deprecated
public class ChannelTypeAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Group index and child index of the last playing item, with the child below 0 when only a
     * header was marked; null until the first updatePlayState call.
     */
    private int[] oldPlayingPosition;
    private List<GenreGroupsEntity> data;

    public ChannelTypeAdapter(Context context, List<GenreGroupsEntity> data) {
        super(context);
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Collapsed groups report no children, so isExpand alone decides whether children are
        // shown.
        if (!isExpand(groupPosition)) {
            return 0;
        }
        return data.get(groupPosition).chls != null ? data.get(groupPosition).chls.size() : 0;
    }

    @Override
    public int getHeaderViewType(int groupPosition) {
        // Every branch returns groupId itself, so the header view type always equals the group's
        // id.
        if (data.get(groupPosition).groupId == -10) {
            return -10;
        } else if (data.get(groupPosition).groupId == 0) {
            return 0;
        } else {
            return data.get(groupPosition).groupId;
        }
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {
        GenreGroupsEntity platformChannel = data.get(groupPosition);
        holder.setText(R.id.tv_type, platformChannel.groupName);
        ImageView ivType = (ImageView) holder.get(R.id.iv_type);
        ImageView ivPlayStatus = (ImageView) holder.get(R.id.iv_play_status);
        ImageView ivMore = (ImageView) holder.get(R.id.iv_channel_more);
        // Fixed icons for the two special groups; other groups show the more arrow and load their
        // cover further down.
        if (getHeaderViewType(groupPosition) == -10){
            ivType.setImageResource(R.drawable.ic_fm_choice);
        }else if (getHeaderViewType(groupPosition) == 0){
            ivType.setImageResource(R.drawable.ic_private_channel);
        } else {
            holder.get(R.id.iv_channel_more).setVisibility(View.VISIBLE);
        }
        boolean isPlaying = platformChannel.isPlaying;
        if (isPlaying){
            ivPlayStatus.setVisibility(View.VISIBLE);
        }else {
            ivPlayStatus.setVisibility(View.INVISIBLE);
        }
        //判断是否展开
        if (platformChannel.isExpand) {
            ivMore.setImageResource(R.drawable.ic_inverted_close);
        } else {
            ivMore.setImageResource(R.drawable.ic_inverted_triangle_black);
        }

        if (getHeaderViewType(groupPosition) != -10 && getHeaderViewType(groupPosition) != 0) {
            ImageUtils.displayImage(platformChannel.cover, ivType);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // A group without a channel list binds no child.
        if (data.get(groupPosition).chls == null) {
            return;
        }
        Channels.Channel channel = data.get(groupPosition).chls.get(childPosition);
        holder.setText(R.id.tv_name, channel.name);
        ImageView ivPlayStatus = (ImageView) holder.get(R.id.iv_play_status);
        boolean isPlaying = channel.isPlaying;
        if (isPlaying){
            ivPlayStatus.setVisibility(View.VISIBLE);
        }else {
            ivPlayStatus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.view_channel_inner;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        if (viewType == 0){
            return R.layout.view_channel_head_channel;
        } else if (viewType == -10){
            return R.layout.view_channel_head_recommend;
        }else {
            return R.layout.view_channel_item_head;
        }
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    public boolean isExpand(int groupPosition) {
        return data.get(groupPosition).isExpand;
    }

    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    public void expandGroup(int groupPosition, boolean animate) {
        data.get(groupPosition).isExpand = true;
        // Animated mode notifies only this group's inserted children; otherwise the whole list is
        // refreshed.
        if (animate) {
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    public void collapseGroup(int groupPosition, boolean animate) {
        data.get(groupPosition).isExpand = false;
        if (animate) {
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public List<GenreGroupsEntity> getData() {
        return data;
    }

    public void updatePlayState(int position, int position2) {
        // A negative group index leaves every flag and oldPlayingPosition unchanged.
        if (position<0){
            return;
        }
        //设置分组播放
        getData().get(position).isPlaying = true;
        // A negative child index marks only the group header as playing.
        if (position2>=0) {
            getData().get(position).chls.get(position2).isPlaying = true;
            notifyChildChanged(position, position2);
        }
        //设置头部播放
        notifyHeaderChanged(position);
        //取消上一次播放项的播放状态
        notifyOldItem(position,position2);

    }

    private void notifyOldItem(int position1, int position2) {
        // position1当前播放项所在的分组
        // position2当前播放项在分组中的位置
        if (oldPlayingPosition==null){
            // The first call has nothing to clear and only records the pair.
            oldPlayingPosition=new int[]{position1,position2};
            return;
        }
        // Moving to another group clears both the old header and its old child; for example, old
        // {2, 3} and new {4, -1} clears header 2 and child 3 of group 2.
        if (oldPlayingPosition[0] != position1){
            //设置headView不播放
            getData().get(oldPlayingPosition[0]).isPlaying = false;
            notifyHeaderChanged(oldPlayingPosition[0]);
            if (oldPlayingPosition[1] >= 0){
                //设置childView不播放
                getData().get(oldPlayingPosition[0]).chls.get(oldPlayingPosition[1]).isPlaying = false;
                notifyChildChanged(oldPlayingPosition[0], oldPlayingPosition[1]);
            }
        }else {
            // Within the same group the header stays playing and only a different old child is
            // cleared: old {2, 3} and new {2, 5} clears child 3, while old {2, 3} and new {2, 3}
            // clears nothing.
            if (oldPlayingPosition[1] != position2){
                if (oldPlayingPosition[1] >= 0){
                    //设置childView不播放
                    getData().get(oldPlayingPosition[0]).chls.get(oldPlayingPosition[1]).isPlaying = false;
                    notifyChildChanged(oldPlayingPosition[0], oldPlayingPosition[1]);
                }
            }
        }
        oldPlayingPosition=new int[]{position1,position2};
    }
}
