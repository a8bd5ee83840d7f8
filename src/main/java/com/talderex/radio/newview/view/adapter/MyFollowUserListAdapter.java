/*
 * Shows followed creators in the same row layout as the artist list, but keeps the time field
 * visible and fills it with the creator's publish time through a formatted string resource. Rows
 * are built in getViewHolder and bound in producerItemView from the base adapter's data list.
 * addData appends, getItem returns null past the end, and the part-update and play-state hooks do
 * nothing.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.ArrayList;

public class MyFollowUserListAdapter extends SmartBaseAdapter<Creator> {

    public MyFollowUserListAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_artist_similar_artist, parent, false);
        return new SelecterViewHolder(v);
    }

    class SelecterViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout llLayout;
        private ImageView ivArtistAvatar;
        private TextView tvArtistName;
        private TextView tvTime;

        public SelecterViewHolder(View itemView) {
            super(itemView);
            llLayout = (LinearLayout) itemView.findViewById(R.id.llLayout);
            ivArtistAvatar = (ImageView) itemView.findViewById(R.id.ivArtistAvatar);
            tvArtistName = (TextView) itemView.findViewById(R.id.tvArtistName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SelecterViewHolder selecterViewHolder = (SelecterViewHolder) holder;
        String name = TextUtils.isEmpty(data.get(position).name) ? "" : data.get(position).name;
        selecterViewHolder.tvArtistName.setText(name);

        String time = data.get(position).publishTime;
        // The str_update_date resource is the format pattern, and publishTime is its argument.
        selecterViewHolder.tvTime.setText(String.format(StringUtils.getString(R.string.str_update_date), time));

        ImageUtils.displayImage(context, data.get(position).picture, selecterViewHolder.ivArtistAvatar, R.drawable.ic_avatar_default);
    }

    public void addData(ArrayList<Creator> creatorList) {
        if (creatorList == null) {
            return;
        }
        data.addAll(creatorList);
        notifyDataSetChanged();
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playSongId) {

    }

    public Creator getItem(int position){
        // Returns null for a position past the end.
        if (position >= data.size()) {
            return null;
        }

        return data.get(position);
    }
}
