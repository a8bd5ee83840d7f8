/*
 * Shows channels as a two-column grid of cover cards, each with a name, a cover image loaded
 * through ImageUtils and a play-state icon. A full bind sets the name, the cover, the icon's
 * position tag and the adapter as its click listener, while the play-state icon is drawn only by
 * the partial refresh. updatePlayState stores the playing channel id and triggers that refresh for
 * every row, and updateStateView picks the icon from the id match and the service's playing flag.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ChannelHotSortAdapter extends SmartBaseAdapter<Channels.Channel> {
    private final int imageRadius = 4;
    /**
     * Width-to-height ratio for covers: the height is the width divided by this value.
     */
    private float hotSortScale=1.54f;

    /**
     * 当前播放的songID
     */
    private int playSongId=-1;

    private int gifPadding;

    public ChannelHotSortAdapter(Context context) {
        super(context);
        // Starts with an empty list so data.size() in updatePlayState does not see a null list
        // before data is supplied.
        data=new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        gifPadding = (int) parent.getContext().getResources().getDimension(R.dimen.padding_playing_gif);
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_hot_sort, parent, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        channelViewHolder.tvName.setText(data.get(position).name);
        ImageUtils.displayImage(context,data.get(position).cover, channelViewHolder.ivCover, R.drawable.ic_default_cover);
        // The tag records the bind-time position, alongside the adapter registered next as click
        // listener.
        channelViewHolder.givState.setTag(position);
        channelViewHolder.givState.setOnClickListener(this);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        //更新播放状态图标
        updateStateView(data.get(position).id, channelViewHolder.givState);
    }

    @Override
    public void updatePlayState(int position) {
        this.playSongId = position;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    public void updateStateView(int id, GifImageView ibState) {
        //判断是否是当前播放的频道
        if (playSongId == id) {
            //判断是否正在播放
            if (ServiceUtils.isPlaying()) {
                // The GIF is padded by gifPadding to shrink it inside the view; the still icon
                // resets the padding so recycled views do not keep it.
                ibState.setImageResource(R.drawable.ic_list_playing);
                ibState.setPadding(gifPadding, gifPadding, gifPadding, gifPadding);
            } else {
                ibState.setImageResource(R.drawable.ic_channel_sort_play);
                ibState.setPadding(0,0,0,0);
            }
        } else {
            ibState.setImageResource(R.drawable.ic_channel_sort_play);
            ibState.setPadding(0,0,0,0);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private GifImageView givState;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            givState = (GifImageView) itemView.findViewById(R.id.giv_state);
            initCoverWH(ivCover);
        }

        private void initCoverWH(ImageView ivCover) {
            // Two cards share a row: screen width minus both page margins and one gap between
            // cards, halved. With a 1080 px screen, 30 px margins and a 20 px gap, 1080 − 60 − 20
            // = 1000 gives width 500 and height 500 / 1.54 = 324 after truncation.
            int width = (int) (DisplayUtils.getScreenWidth(context) -
                    context.getResources().getDimension(R.dimen.page_padding_left_right)*2
                     - context.getResources().getDimension(R.dimen.space_list_item));
            width  = width/2;
            int height = (int) (width / hotSortScale);
            ivCover.getLayoutParams().width = width;
            ivCover.getLayoutParams().height = height;
        }
    }
}
