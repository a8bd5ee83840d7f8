/*
 * Binds each programme's title, its publish time text and its auto cover image into a single row
 * layout, with one view type for all items.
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
import com.talderex.radio.utils.ImageUtils;

public class SongListTagDetailAdapter extends SmartBaseAdapter<SimpleProgramme> {

    public SongListTagDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void updatePlayState(int index) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's XML layout attributes are not turned into
        // layout params at this step.
        View  view = LayoutInflater.from(context).inflate(R.layout.song_list_tag_detail_item_view,null,false);
        return new SongListTagDetailHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListTagDetailHolder detailHolder = (SongListTagDetailHolder) holder;
        detailHolder.tvTitle.setText(data.get(position).title);
        detailHolder.tvTime.setText(data.get(position).publishTimeName);
        // This two-argument overload passes no default cover drawable, unlike the image loads in
        // the other adapters here.
        ImageUtils.displayImage(data.get(position).covers.auto,detailHolder.ivCover);
    }

    /**
     * Looks up the three views once per holder, so binding only has to set their content.
     */
    class SongListTagDetailHolder extends RecyclerView.ViewHolder {

        private ImageView ivCover;
        private TextView tvTitle;
        private TextView tvTime;

        public SongListTagDetailHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCover = itemView.findViewById(R.id.iv_cover);

        }
    }
}
