/*
 * Binds a list of channels into header rows, each showing a title and a play-state icon that
 * switches between a still play image and a playing GIF. Row 0 gets the collection layout and
 * every later row the private layout; both holders carry the same two views and are bound the same
 * way. A full bind writes the title, stores the row position as the icon's tag, then draws the
 * icon, while the partial refresh only redraws the icon. updatePlayState records the playing id
 * and requests a partial refresh of every row, and updateStateView compares that id with each
 * row's channel id and checks ServiceUtils.isPlaying().
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.utils.ServiceUtils;

import pl.droidsonroids.gif.GifImageView;

@Deprecated
public class ChannelHeadAdapter extends SmartBaseAdapter<Channels.Channel> {

    /**
     * Inset around the playing GIF, read from resources each time a holder is created; it stays 0
     * until the first holder exists, but it is only applied to holders' views.
     */
    private int gifPadding;
    /**
     * 当前播放的songID
     */
    private int playSongId=-1;

    public ChannelHeadAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        gifPadding = (int) parent.getContext().getResources().getDimension(R.dimen.padding_playing_gif);
        if (viewType == HEAD_TYPE.TYPE_PRIVATE.ordinal()) {
            return new PrivateViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_head_private, parent, false));
        } else {
            return new CollectionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_head_collection, parent, false));
        }
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivateViewHolder) {
            PrivateViewHolder privateViewHolder = (PrivateViewHolder) holder;
            privateViewHolder.tvTitle.setText(data.get(position).name);
            // The tag must be set before the show methods run, because they cast it back to int to
            // choose the icon colour; a view without a tag would fail in that cast.
            privateViewHolder.ivPlayStatus.setTag(position);
            showNormalStatus(privateViewHolder.ivPlayStatus);
            updateStateView(data.get(position).id, privateViewHolder.ivPlayStatus);
        }else if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
            collectionViewHolder.tvTitle.setText(data.get(position).name);
            collectionViewHolder.ivPlayStatus.setTag(position);
            showNormalStatus(collectionViewHolder.ivPlayStatus);
            updateStateView(data.get(position).id, collectionViewHolder.ivPlayStatus);
        }
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivateViewHolder) {
            PrivateViewHolder privateViewHolder = (PrivateViewHolder) holder;
            // Relies on the position tag written by an earlier full bind of this holder.
            updateStateView(data.get(position).id, privateViewHolder.ivPlayStatus);
        }else if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
            updateStateView(data.get(position).id, collectionViewHolder.ivPlayStatus);
        }
    }

    public void updateStateView(int id, GifImageView ibState) {
        // A row shows the playing GIF only when its id matches the recorded one and the service
        // reports playback; a match while paused falls back to the still icon.
        if (playSongId == id) {
            if (ServiceUtils.isPlaying()) {
                showPlayingStatus(ibState);
            } else {
                showNormalStatus(ibState);
            }
        } else {
            showNormalStatus(ibState);
        }
    }

    private void showPlayingStatus(GifImageView ibState) {
        int position = (int) ibState.getTag();
        ibState.setPadding(gifPadding, gifPadding, gifPadding, gifPadding);
        // Row 0 uses the dark icon set, all other rows the white variants.
        if (position == 0) {
            ibState.setImageResource(R.drawable.ic_list_playing);
        }else {
            ibState.setImageResource(R.drawable.ic_list_playing_white);
        }
    }

    private void showNormalStatus(GifImageView ibState) {
        int position = (int) ibState.getTag();
        // Padding is cleared so a recycled view that last showed the padded GIF returns to full
        // size.
        ibState.setPadding(0, 0, 0, 0);
        if (position == 0) {
            ibState.setImageResource(R.drawable.ic_channel_sort_play);
        }else {
            ibState.setImageResource(R.drawable.ic_channel_play_white);
        }
    }

    @Override
    public void updatePlayState(int position) {
        // The argument is stored as an id and matched against channel ids, not row indexes, so
        // callers must pass the channel id.
        this.playSongId = position;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    public enum HEAD_TYPE {
        TYPE_PRIVATE, TYPE_COLLECTION
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is a collection header, which is what makes getViewHolder inflate
        // item_head_collection for row 0.
        if (position==0){
            return HEAD_TYPE.TYPE_COLLECTION.ordinal();
        }else {
            return HEAD_TYPE.TYPE_PRIVATE.ordinal();
        }
    }

    class PrivateViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private GifImageView ivPlayStatus;

        public PrivateViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivPlayStatus = (GifImageView) itemView.findViewById(R.id.iv_head_status);
        }
   }

    class CollectionViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private GifImageView ivPlayStatus;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivPlayStatus = (GifImageView) itemView.findViewById(R.id.iv_head_status);
        }
    }
}
