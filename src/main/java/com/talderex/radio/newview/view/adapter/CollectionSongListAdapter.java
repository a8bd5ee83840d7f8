/*
 * Shows collected programmes as full-width cover cards with a title, sizing each cover from the
 * screen width measured just before its holder is built.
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
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

public class CollectionSongListAdapter extends SmartBaseAdapter<SimpleProgramme> {
    /**
     * Width-to-height ratio of the cover. With a measured width of 984 px, the height is 984 /
     * 1.625 = 605.5, truncated to 605.
     */
    private float collectionScale = 1.625f;
    private int collectionCoverWidth;

    public CollectionSongListAdapter(Context context) {
        super(context);
    }

    /**
     * Cover width is the screen width minus the page padding on both sides, truncated to int.
     */
    private void initImageWidth() {
        collectionCoverWidth = (int) (DisplayUtils.getScreenWidth(context) -
                context.getResources().getDimension(R.dimen.page_padding_left_right) * 2);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
        // A null or empty title is shown as an empty string.
        String title = TextUtils.isEmpty(data.get(position).title) ? "" : data.get(position).title;
        songListViewHolder.tvName.setText(title);
        ImageUtils.displayImage(context, data.get(position).cover, songListViewHolder.ivCover, R.drawable.ic_default_cover);
    }

    @Override
    public void updatePlayState(int newPlayingPosition) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, because the SongListViewHolder constructor reads
        // collectionCoverWidth to size the cover.
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_list, null, false);
        return new SongListViewHolder(view);
    }

    class SongListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;

        public SongListViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            // The view's own layout params object is edited, so the new size takes effect at the
            // next layout pass without calling setLayoutParams.
            ViewGroup.LayoutParams params = ivCover.getLayoutParams();
            params.width = collectionCoverWidth;
            params.height = (int) (collectionCoverWidth / collectionScale);
        }
    }
}
