/*
 * Shows song list search results as a grid of wide covers, each with a title. getViewHolder
 * recomputes the shared cover width before building each SongListViewHolder, whose constructor
 * reads it to size the cover. producerItemView then fills in the title and cover from the data
 * list by data index. The item accessors and the add and remove methods all work on the same list
 * held by SmartBaseAdapter.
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

import java.util.List;

public class SearchSongListAdapter extends SmartBaseAdapter<SimpleProgramme> {


    private int searchCoverWidth;

    /**
     * Width-to-height ratio of the cover; a 490 px width gives a height of (int) (490 / 1.621) =
     * 302.
     */
    private float searchScale = 1.621f;

    public SearchSongListAdapter(Context context) {
        super(context);
    }

    /**
     * The same two-column split as the album grid: screen width minus two side paddings and one
     * gap, halved.
     */
    private void initImageWidth() {
        searchCoverWidth = (int) (DisplayUtils.getScreenWidth(context)
                - (context.getResources().getDimension(R.dimen.page_padding_left_right) * 2)
                - context.getResources().getDimension(R.dimen.space_list_item)) / 2;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        initImageWidth();
        return new SongListViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_song_list, null, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        SongListViewHolder viewHolder = (SongListViewHolder) holder;

        String name = data.get(position).title;
        // A null or empty title is shown as an empty string.
        final String title = TextUtils.isEmpty(name) ? "" : name;
        viewHolder.tvName.setText(title);

        ImageUtils.displayImage(context, data.get(position).cover,
                viewHolder.ivCover, R.drawable.ic_default_cover);
    }

    public SimpleProgramme getItem(int position) {
        if (position >= data.size()) {
            return null;
        }

        return data.get(position);
    }

    public List<SimpleProgramme> getData() {
        return data;
    }

    public void addData(List<SimpleProgramme> recentItems) {
        // Only null is ignored; an empty list still calls notifyDataSetChanged.
        if (recentItems == null) {
            return;
        }
        data.addAll(recentItems);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        if (index >= getItemCount()) {
            return;
        }
        data.remove(index);
        notifyItemRemoved(index);
        // After the removal notice, the following rows are marked changed so they rebind and pick
        // up their new position tags.
        notifyItemRangeChanged(index, data.size());
    }


    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playState) {
    }

    class SongListViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCover;
        public TextView tvName;
        
        public SongListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = searchCoverWidth;
            layoutParams.height = (int) (searchCoverWidth / searchScale);
        }
    }
}
