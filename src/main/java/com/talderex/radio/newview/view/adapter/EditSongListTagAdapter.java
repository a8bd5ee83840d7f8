/*
 * Shows song-list tag groups as RecyclerView rows, each with a group name and a FlowLayout holding
 * one small view per tag in that group. getViewHolder creates the row views, and producerItemView
 * fills them, inflating fresh tag views on every bind. A listener set through setTagClickLisnener
 * receives the clicked view and its SongListTag. The partial-update and play-state hooks do
 * nothing here.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.SongListTagClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.view.FlowLayout;

public class EditSongListTagAdapter extends SmartBaseAdapter<SongListTagEntity> {

    private SongListTagClickListener tagClickLisnener;

    public EditSongListTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_hot_tag_normal_item, parent, false);
        return new EditTagHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        EditTagHolder viewHolder = (EditTagHolder) holder;
        viewHolder.tvTitle.setText(data.get(position).name);
        // Holders are reused, so old tag views are removed before the current group's tags are
        // added; without this, tags would pile up across binds.
        viewHolder.flTag.removeAllViews();
        for (SongListTag h : data.get(position).tags) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.hot_tag_tem, viewHolder.flTag, false);
            TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
            tvTag.setText(h.name);
            viewHolder.flTag.addView(view);
            // The listener is read at bind time, so setting it after rows are bound only affects
            // rows bound later.
            if (tagClickLisnener != null) {
                view.setOnClickListener(v -> tagClickLisnener.onTagClick(v,h));
            }
        }
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    /**
     * Caches the flow container and title view, which are looked up once per inflated row.
     */
    class EditTagHolder extends RecyclerView.ViewHolder {
        public FlowLayout flTag;
        public TextView tvTitle;
        public EditTagHolder(View itemView) {
            super(itemView);
            flTag = itemView.findViewById(R.id.fl_tag);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public void setTagClickLisnener(SongListTagClickListener tagClickLisnener) {
        this.tagClickLisnener = tagClickLisnener;
    }
}
