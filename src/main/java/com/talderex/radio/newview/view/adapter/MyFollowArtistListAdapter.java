/*
 * Shows followed artists as rows with an avatar and name, reusing the similar-artist item layout
 * with its time field hidden. The base adapter supplies context and data and calls getViewHolder
 * and producerItemView. addData appends and redraws, getItem reads by position, and the
 * part-update and play-state hooks do nothing here.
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
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

public class MyFollowArtistListAdapter extends SmartBaseAdapter<SimilarArtists> {

    public MyFollowArtistListAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root keeps the layout params
        // declared in its XML.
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
            // Hidden once per holder, since artist rows show no time and this layout is shared
            // with the followed-user list.
            tvTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SelecterViewHolder selecterViewHolder = (SelecterViewHolder) holder;
        // A missing name becomes empty text; the avatar falls back to the default drawable.
        String name = TextUtils.isEmpty(data.get(position).getNameUsual()) ? "" : data.get(position).getNameUsual();
        selecterViewHolder.tvArtistName.setText(name);
        ImageUtils.displayImage(context, data.get(position).getAvatar(), selecterViewHolder.ivArtistAvatar, R.drawable.ic_avatar_default);
    }

    @Override
    public void addData(List<SimilarArtists> similarArtistsList) {
        // Null input is ignored; new items go after the existing ones and the whole list is
        // redrawn.
        if (similarArtistsList == null) {
            return;
        }
        data.addAll(similarArtistsList);
        notifyDataSetChanged();
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playSongId) {

    }

    public SimilarArtists getItem(int position){
        // Returns null for a position past the end.
        if (position >= data.size()) {
            return null;
        }

        return data.get(position);
    }
}
