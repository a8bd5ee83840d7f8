/*
 * Shows a song's singers as rows, each with a round-cornered avatar and a name. getViewHolder
 * inflates each row into a SingerViewHolder, which makes the avatar as tall as its layout width.
 * producerItemView then loads the avatar image and sets the name from the data list by data index.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.utils.ImageUtils;

public class SongDetailAdapter extends SmartBaseAdapter<Singer> {

    public SongDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_singer_item, parent, false);
        return new SingerViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SingerViewHolder viewHolder = (SingerViewHolder) holder;
        ImageUtils.displayImage(context, data.get(position).avatar, 
                viewHolder.ivArtistAvatar, R.drawable.ic_default_cover);

        viewHolder.tvArtistName.setText(data.get(position).name);
    }

    @Override
    public int getItemCount() {
        // The same count as the base class: headers, singers and footers.
        return super.getItemCount();
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    class SingerViewHolder extends RecyclerView.ViewHolder {

        public RoundAngleImageView ivArtistAvatar;
        public TextView tvArtistName;

        public SingerViewHolder(View itemView) {
            super(itemView);
            tvArtistName = (TextView) itemView.findViewById(R.id.tvArtistName);
            ivArtistAvatar = (RoundAngleImageView) itemView.findViewById(R.id.ivArtistAvatar);

            ViewGroup.LayoutParams layoutParams = ivArtistAvatar.getLayoutParams();
            // Copies the width from the layout into the height so the avatar is square, then sets
            // the params back on the view.
            layoutParams.height = layoutParams.width;
            ivArtistAvatar.setLayoutParams(layoutParams);
            
        }
    }

    /**
     * Play state changes leave singer rows unchanged.
     */
    @Override
    public void updatePlayState(int playState) {

    }
}
