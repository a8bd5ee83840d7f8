/*
 * Shows song lists for selection as a grid of wide covers with titles, and reports a tap on a
 * row's body to the item click listener. getViewHolder sets the shared cover width before each
 * SongListViewHolder is built, because the constructor sizes the cover from it. A click goes from
 * the body view to the holder. The holder reads the data index that SmartBaseAdapter stored as the
 * row's tag during binding and passes it to onItemClickListener.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

public class SelectSongsListAdapter extends SmartBaseAdapter<SimpleProgramme> {


    private int favCoverWidth;

    /**
     * Width-to-height ratio of the cover; for example, a 490 px wide cover is 302 px tall.
     */
    private float favScale = 1.621f;

    public SelectSongsListAdapter(Context context) {
        super(context);
    }

    private void initImageWidth() {
        favCoverWidth = (int) (DisplayUtils.getScreenWidth(context)
                - (context.getResources().getDimension(R.dimen.page_padding_left_right) * 2)
                - context.getResources().getDimension(R.dimen.space_list_item)) / 2;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // This must run before the holder is built, because the holder's constructor reads
        // favCoverWidth.
        initImageWidth();

        return new SongListViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_select_songlist_songs, null, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        SongListViewHolder viewHolder = (SongListViewHolder) holder;

        String name = data.get(position).title;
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
        if (recentItems == null) {
            return;
        }
        data.addAll(recentItems);
        notifyDataSetChanged();
    }


    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void updatePlayState(int state) {
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Stores the listener in the same field the base class uses, so it serves both the
        // holder's body clicks and the base class's whole-row clicks.
        this.onItemClickListener = onItemClickListener;
    }

    class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout rlBody;
        public ImageView ivCover;
        public TextView tvName;

        public SongListViewHolder(View itemView) {
            super(itemView);
            rlBody = (RelativeLayout) itemView.findViewById(R.id.rl_body_view);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            
            // The holder, not the adapter, handles taps on the body view; the base class
            // separately sets itself as the click listener on itemView.
            rlBody.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = favCoverWidth;
            layoutParams.height = (int) (favCoverWidth / favScale);

        }

        @Override
        public void onClick(View v) {
            // The tag is the data index set by SmartBaseAdapter.onBindViewHolder, so it matches
            // the row as it was last bound.
            int position = (int) itemView.getTag();

            if (v.getId() == R.id.rl_body_view) {
                onItemClickListener.onItemClick(position, v);
            }
        }
    }
}
