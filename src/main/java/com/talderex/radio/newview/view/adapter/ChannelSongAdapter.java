/*
 * Shows song channels as a two-column grid of square cover cards with a name, an artist and a
 * play/pause button. A full bind fills the cover, the texts and the button's position tag and
 * registers the adapter as click listener; the partial refresh sets only the button image.
 * updatePlayState records the playing channel id and requests that refresh for every row, and
 * updateStateView shows pause only for the matching id while the service reports playback.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;

public class ChannelSongAdapter extends SmartBaseAdapter<Channels.Channel> {
    /**
     * Cover aspect ratio; at 1 the cover height equals its width.
     */
    private float scale=1f;

    private boolean needUpdateCover=true;
    private boolean needUpdateText=true;
    private boolean needUpdateState=true;


    private final int imageRadius = 4;
    private int playSongId=-1;

    public ChannelSongAdapter(Context context) {
        super(context);
        // A non-null empty list lets the loop in updatePlayState run before data arrives.
        data=new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_song, parent, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        ImageUtils.displayImage(context,data.get(position).cover, channelViewHolder.ivCover, R.drawable.ic_default_cover);
        channelViewHolder.tvName.setText(data.get(position).name);
        channelViewHolder.tvArtist.setText(data.get(position).artist);
        // Stores the bind-time position on the button, alongside the adapter as its click
        // listener.
        channelViewHolder.ibState.setTag(position);
        channelViewHolder.ibState.setOnClickListener(this);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        // Only the button image changes here, so text setting and cover loading are not repeated
        // on a play-state update.
        updateStateView(data.get(position).id,channelViewHolder.ibState);
    }

    public void updateStateView(int id, ImageButton ibState) {
        //判断是否是当前播放的频道
        if (playSongId == id) {
            //判断是否正在播放
            if (ServiceUtils.isPlaying()) {
                ibState.setImageResource(R.drawable.ic_channel_pause);
            } else {
                ibState.setImageResource(R.drawable.ic_channel_play);
            }
        } else {
            ibState.setImageResource(R.drawable.ic_channel_play);
        }
    }

    @Override
    public void updatePlayState(int position) {
        // The stored value is matched against channel ids, not positions.
        this.playSongId=position;
        this.needUpdateState = true;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvArtist;
        private ImageButton ibState;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist= (TextView) itemView.findViewById(R.id.tv_artist);
            ibState = (ImageButton) itemView.findViewById(R.id.ib_state);
            initCoverWH(ivCover);
        }

        private void initCoverWH(ImageView ivCover) {
            // Half the usable width after both page margins and one gap: a 1080 px screen, 30 px
            // margins and a 20 px gap give (1080 − 60 − 20) / 2 = 500, and with scale 1 the cover
            // is 500 × 500.
            int width = (int) (DisplayUtils.getScreenWidth(context) -
                    context.getResources().getDimension(R.dimen.page_padding_left_right)*2
                     - context.getResources().getDimension(R.dimen.space_list_item));
            width  = width/2;
            int height = (int) (width / scale);
            ivCover.getLayoutParams().width = width;
            ivCover.getLayoutParams().height = height;
        }
    }
}
