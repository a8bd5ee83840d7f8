/*
 * Shows hot search tags as a ranked list on top of SmartBaseAdapter. For each row that is not a
 * header or footer, the base class creates a HotTagViewHolder through getViewHolder. It then calls
 * producerItemView with the data index to fill in the tag name and its rank.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.SongListTag;

public class SearchHotTagadapter extends SmartBaseAdapter<SongListTag>  {

    public SearchHotTagadapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_tag_item_view, parent, false);
        return new HotTagViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        HotTagViewHolder viewHolder = (HotTagViewHolder) holder;
        viewHolder.tvTag.setText(data.get(position).name);
        // The rank is 1-based from the data index, so the first data row still shows "1" even when
        // headers are present. For example, position 0 becomes "1" and position 4 becomes "5".
        viewHolder.tvPosition.setText(String.valueOf(position + 1));
    }

    /**
     * When the base class gets non-empty payloads it calls this method, and the row stays as it
     * was last bound.
     */
    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    class HotTagViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTag;
        public TextView tvPosition;

        public HotTagViewHolder(View itemView) {
            super(itemView);
            tvPosition = (TextView) itemView.findViewById(R.id.tv_position);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        }

    }


    @Override
    public void updatePlayState(int playState) {

    }

}
