/*
 * Lays out channels as singer cards, three across, each with a circular cover, a name and a
 * play/pause button inside a ShadowLayout. A full bind fills the name and cover, tags the button
 * with its position and registers the adapter as its click listener. The partial refresh sets the
 * button image and asks the shadow layout to lay out again. updatePlayState stores the playing
 * channel id and requests that refresh for every row; only a matching id while the service reports
 * playback shows the pause image.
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
import com.ytjojo.shadowlayout.ShadowLayout;

public class ChannelSingerAdapter extends SmartBaseAdapter<Channels.Channel> {
    /**
     * Item height is its width times this factor.
     */
    private final float itemScale=1.5f;
    private final float coverScale=0.78f;

    private int playPosition=-1;
    private int pausePosition=-1;
    private boolean needUpdateCover=true;
    private boolean needUpdateText=true;
    private int playSongId=-1;
    private boolean needUpdateState=true;

    public ChannelSingerAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_singer, parent, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        channelViewHolder.tvName.setText(data.get(position).name);
        ImageUtils.displayCircleImage(context,data.get(position).cover, channelViewHolder.ivCover, R.drawable.ic_default_cover);
        channelViewHolder.ibState.setTag(position);
        channelViewHolder.ibState.setOnClickListener(this);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        int songId = data.get(position).id;
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        updateStateView(songId,channelViewHolder.ibState);
        // The shadow layout is asked to lay out again after the button image changes, so it
        // re-measures around the new content.
        channelViewHolder.slChannelSinger.requestLayout();
    }

    /**
     * Any card whose id matches the stored one while playback runs shows pause; a paused match and
     * every other card show play.
     */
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
        // The value is compared with channel ids, so callers pass an id despite the parameter
        // name.
        this.playSongId=position;
        this.needUpdateState = true;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private ImageButton ibState;
        private ShadowLayout slChannelSinger;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ibState = (ImageButton) itemView.findViewById(R.id.ib_state);
            slChannelSinger = (ShadowLayout) itemView.findViewById(R.id.sl_channel_singer);
            setParams();
        }

        private void setParams() {
            // Each card takes a third of the screen width after both page margins: a 1080 px
            // screen with 30 px margins gives (1080 − 60) / 3 = 340 px wide and 340 × 1.5 = 510 px
            // tall. The whole item view is resized, not just the cover.
            int width = (int) (DisplayUtils.getScreenWidth(context) -
                    context.getResources().getDimension(R.dimen.page_padding_left_right)*2);
            int space = width/3;
            ivCover.getLayoutParams();
            //重新设置条目宽高
            itemView.getLayoutParams().width = space;
            itemView.getLayoutParams().height = (int) (itemView.getLayoutParams().width * itemScale);
        }
    }
}
