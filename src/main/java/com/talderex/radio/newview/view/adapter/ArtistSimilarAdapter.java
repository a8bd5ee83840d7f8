/*
 * Shows a mixed list in which view type 0 is a header row and view type 1 is a similar-artist row.
 * Each row's type comes from the type field of its SimilarArtists entry. The header shows a title
 * and a status icon. That icon is animated when playback is running and the current playlist id
 * equals the id of the channel given to setChannelData. updatePlayState asks only position 0 to
 * rebind with the PART_NOTIFY payload, and producePartItemView handles that by redrawing only the
 * status icon. setChannelData has to be called before any header is bound, because updateStateView
 * reads relatedChannel.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.RelatedChannel;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import pl.droidsonroids.gif.GifImageView;

public class ArtistSimilarAdapter extends SmartBaseAdapter<SimilarArtists> {

    private int gifPadding;
    private RelatedChannel relatedChannel;

    public ArtistSimilarAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        // 0 is the head item, 1 a similar artist
        switch (viewType) {
            case 0:
                holder = new SimilarHeadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_artist_similar_head, null, false));
                break;
            case 1:
                holder = new SimilarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_artist_similar, null, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        // The header row's title is taken from the name field of its entry; artist rows use
        // getNameUsual and the avatar image.
        switch (getItemViewType(position)) {
            case 0:
                SimilarHeadViewHolder headViewHolder = (SimilarHeadViewHolder) holder;
                headViewHolder.tvType.setVisibility(View.VISIBLE);
                headViewHolder.tvTitle.setText(data.get(position).name);
                headViewHolder.ivHeadStatus.setVisibility(View.VISIBLE);
                break;
            case 1:
                SimilarViewHolder similarViewHolder = (SimilarViewHolder) holder;
                SimilarArtists artist = data.get(position);
                String artistName = TextUtils.isEmpty(artist.getNameUsual()) ? "" : artist.getNameUsual();
                similarViewHolder.tvArtist.setText(artistName);
                ImageUtils.displayImage(context, artist.getAvatar(), similarViewHolder.ivCover, R.drawable.ic_default_cover);
                break;
            default:
                break;
        }

    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes a header holder; updatePlayState only sends partial updates to position
        // 0.
        SimilarHeadViewHolder viewHolder = (SimilarHeadViewHolder) holder;
        updateStateView(viewHolder.ivHeadStatus);
    }

    public void setChannelData(RelatedChannel relatedChannel) {
        this.relatedChannel = relatedChannel;
    }

    /**
     * Called from the partial bind whenever updatePlayState triggers one.
     */
    public void updateStateView(ImageView ivHeadStatus) {
        // The padding is read again on every call.
        gifPadding = (int) context.getResources().getDimension(R.dimen.padding_playing_gif);
        // While playing and matching the channel, the icon shows the playing drawable inside the
        // padding; otherwise it shows the play drawable with no padding.
        if (ServiceUtils.isPlaying() && relatedChannel.getId() == ServiceUtils.getPlayListId()) {
            ivHeadStatus.setPadding(gifPadding, gifPadding, gifPadding, gifPadding);
            ivHeadStatus.setImageResource(R.drawable.ic_list_playing);
        } else {
            ivHeadStatus.setPadding(0,0,0,0);
            ivHeadStatus.setImageResource(R.drawable.ic_channel_sort_play);
        }
    }

    @Override
    public int getRealItemViewType(int position) {
        // The type comes straight from the entry, so entries must use 0 or 1 to get a holder.
        return data.get(position).type;
    }

    @Override
    public void updatePlayState(int position) {
        notifyItemChanged(0, PART_NOTIFY);
    }

    class SimilarViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCover;
        public TextView tvArtist;

        public SimilarViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.ivArtistAvatar);
            tvArtist = (TextView) itemView.findViewById(R.id.tvArtistName);
        }
    }

    class SimilarHeadViewHolder extends RecyclerView.ViewHolder {

        GifImageView ivHeadStatus;
        TextView tvType;
        TextView tvTitle;

        public SimilarHeadViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            ivHeadStatus = (GifImageView) itemView.findViewById(R.id.iv_head_status);
        }
    }

}
