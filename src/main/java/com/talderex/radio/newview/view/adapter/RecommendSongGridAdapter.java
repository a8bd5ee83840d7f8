/*
 * Binds recommended programmes into a two-column grid of covers, with titles limited to two lines.
 * Each new holder first gets a fresh column width computed from the screen width, page padding and
 * item spacing. initParams then sizes the cover from that width and a fixed aspect ratio, and
 * binding only sets the title and the image.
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
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

public class RecommendSongGridAdapter extends SmartBaseAdapter<SimpleProgramme> {
    /**
     * Cover width-to-height ratio: height = width / 1.621.
     */
    private float sortScale = 1.621F;
    private int sortCoverWidth;


    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playSongId) {

    }


    public RecommendSongGridAdapter(Context context) {
        super(context);
    }


    private void initImageWidth() {
        final float padding = context.getResources().getDimension(R.dimen.page_padding_left_right);
        final float spaceSongList = context.getResources().getDimension(R.dimen.space_list_item);
        // The cast to int happens before the division by two, so the halving is integer division.
        // Example: 1080 − 2 × 48 − 24 = 960, giving 480 px per column and a cover height of 480 /
        // 1.621 = 296 px.
        sortCoverWidth = (int) (DisplayUtils.getScreenWidth(context) - padding * 2 - spaceSongList) / 2;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Refreshed before each holder is built, since the holder constructor reads
        // sortCoverWidth.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, parent, false);
        return new SongListViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder myHolder = (SongListViewHolder) holder;
        myHolder.tvName.setText(data.get(position).title);
        ImageUtils.displayImage(context, data.get(position).cover, myHolder.ivCover, R.drawable.ic_default_cover);
    }


    class SongListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;

        public SongListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvName.setMaxLines(2);
            initParams(this);
        }
    }


    /**
     * Called from the holder constructor; it writes the cover's layout params in place without
     * calling setLayoutParams.
     */
    private void initParams(SongListViewHolder myHolder) {
        ViewGroup.LayoutParams coverParams = myHolder.ivCover.getLayoutParams();
        coverParams.width = sortCoverWidth;
        coverParams.height = (int) (sortCoverWidth / sortScale);
    }


}
