/*
 * Shows album search results in a two-column grid of square covers, each with a title, joined
 * artist names and a release date. Each time a holder is created, getViewHolder first recomputes
 * the cover width from the screen and dimension resources. The RecordViewHolder constructor then
 * sizes its cover from that shared field, so the field must be set before the holder is built.
 * Binding reads the base class's data list by data index, and the add and remove methods change
 * that list and notify RecyclerView.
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
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter extends SmartBaseAdapter<AlbumItem> {

    /**
     * Cover width in pixels, written by initImageWidth and read by each RecordViewHolder
     * constructor; it stays 0 until the first holder is created.
     */
    private int searchCoverWidth;

    // width / height ratio of the cover image
    private float searchScale = 1f;

    public SearchRecordAdapter(Context context) {
        super(context);
    }

    /**
     * Takes the screen width minus both side paddings and one gap, then splits it between two
     * columns. For example, a 1080 px screen with 40 px padding and a 20 px gap gives (1080 - 80 -
     * 20) / 2 = 490. The cast to int happens before the division by 2, so an odd remainder is
     * dropped.
     */
    private void initImageWidth() {
        searchCoverWidth = (int) (DisplayUtils.getScreenWidth(context)
                -  (context.getResources().getDimension(R.dimen.page_padding_left_right) * 2)
                - context.getResources().getDimension(R.dimen.space_list_item)) / 2;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        initImageWidth();
        return new RecordViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_album, null, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;

        AlbumItem item = data.get(position);
        String title = TextUtils.isEmpty(item.title) ? "" : item.title;
        viewHolder.tvName.setText(title);


        List<Singer> singers = item.singers;
        String artistName = "";

        // Null singer entries are skipped and the names are joined with "/", so singers "A" and
        // "B" show as "A/B". A null or empty list leaves the field blank.
        if (singers != null && !singers.isEmpty()) {
            int size = singers.size();
            List<String> artistNames = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Singer singer = singers.get(i);
                if (singer != null) {
                    artistNames.add(singer.name);
                }
            }

            if (!artistNames.isEmpty()) {
                artistName = TextUtils.join("/", artistNames);
            }
        }

        String name = TextUtils.isEmpty(artistName) ? "" : artistName;
        viewHolder.tvArtist.setText(name);

        String publicTime = TextUtils.isEmpty(item.publicTime)?"":item.publicTime;
        viewHolder.tvDate.setText(publicTime);


        ImageUtils.displayImage(context, data.get(position).picture,
                viewHolder.ivCover, R.drawable.ic_default_cover);
    }

    public AlbumItem getItem(int position) {
        // Returns null instead of throwing when the index is past the end of the list.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    public List<AlbumItem> getData() {
        return data;
    }


    public void addData(List<AlbumItem> recentItems) {
        if (recentItems == null) {
            return;
        }
        // Unlike the base addData, an empty list here still triggers a full refresh; only null is
        // ignored.
        data.addAll(recentItems);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        if (index >= getItemCount()) {
            return;
        }
        data.remove(index);
        notifyItemRemoved(index);
        // After the removal notice, data.size() rows from index onward are marked changed. They
        // rebind and get their new position tags from onBindViewHolder.
        notifyItemRangeChanged(index, data.size());
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playState) {

    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCover;
        public TextView tvName;
        public TextView tvArtist;
        public TextView tvDate;

        public RecordViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = searchCoverWidth;
            // The height is the width divided by searchScale, so at 1f the cover is square, for
            // example 490 x 490.
            layoutParams.height = (int) (searchCoverWidth / searchScale);
        }
    }
}
