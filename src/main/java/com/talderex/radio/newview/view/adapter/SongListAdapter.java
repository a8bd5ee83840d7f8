/*
 * Binds each programme's title and raw cover image into one item layout, whatever the view type.
 * The cover is as wide as the screen minus the page padding on both sides, and its height is 0.615
 * of that width. The width is recomputed each time a holder is created, just before the holder's
 * constructor writes it into the cover's layout params.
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
import com.talderex.radio.newview.view.SmartListView;
import com.talderex.radio.utils.ImageUtils;

public class SongListAdapter extends SmartBaseAdapter<SimpleProgramme> {

    /**
     * Screen width less twice the page padding, e.g. 1080 - 96 = 984.
     */
    private int collectionCoverWidth;
    private int groupId;
    /**
     * Cover height as a fraction of its width, so a width of 984 gives a height of 605 after the
     * int cast.
     */
    private float heightScale = 0.615f;

    public SongListAdapter(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    private void initImageWidth() {
        collectionCoverWidth = (int) (DisplayUtils.getScreenWidth(context) -
                context.getResources().getDimension(R.dimen.page_padding_left_right) * 2);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // This runs before the holder is built, since the holder constructor reads
        // collectionCoverWidth through initParams; before the first call that width is 0.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(),
                parent, false);
        return new SongListViewHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
        songListViewHolder.tvName.setText(data.get(position).title);

        // The cover view carries its current position as a tag, and every bind overwrites it when
        // the view is reused.
        songListViewHolder.ivCover.setTag(position);

        ImageUtils.displayImage(context, data.get(position).covers.raw, songListViewHolder.ivCover,
                R.drawable.ic_default_cover);
    }

    @Override
    public void updatePlayState(int index) {

    }

    class SongListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;

        public SongListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            initParams(SongListViewHolder.this);
        }
    }

    private boolean isCollection() {
        // True only when SmartListView.transformType maps groupId to 1.
        return SmartListView.transformType(groupId) == 1;
    }

    /**
     * Changes width and height on the cover's existing layout params object instead of assigning
     * new params.
     */
    private void initParams(SongListViewHolder holder) {
        ViewGroup.LayoutParams coverLp = holder.ivCover.getLayoutParams();

        coverLp.width = collectionCoverWidth;
        coverLp.height = (int) (coverLp.width * heightScale);
    }

    private int getLayoutId() {
        return R.layout.item_song_list_collection;
    }
}
