/*
 * Binds AlbumItem entries from the base adapter's data list into album cards showing a title, the
 * joined artist names, a publish date and a cover. Each cover is sized to half the width left
 * after the page padding and the gap between items, and it is square because favScale is 1. The
 * class also adds bounds-checked lookup, append and remove helpers.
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

public class ArtistAlbumAdapter extends SmartBaseAdapter<AlbumItem> {

    /**
     * Width-to-height ratio of the cover; at 1.0 the height equals the width.
     */
    private float favScale = 1.0f;
    private int favCoverWidth;

    public ArtistAlbumAdapter(Context context) {
        super(context);
    }

    /**
     * The sum is truncated to int before the halving, so the division is integer; with a 1080 px
     * screen, 40 px page padding and a 20 px gap, it gives (1080 - 80 - 20) / 2 = 490 px.
     */
    private void initImageWidth() {
        favCoverWidth =
                (int)(DisplayUtils.getScreenWidth(context)
                        - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2
                        - context.getResources().getDimension(R.dimen.space_list_item)) / 2;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Runs before the holder is built, because the holder constructor reads favCoverWidth to
        // size the cover.
        initImageWidth();
        return new SongListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, null, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
        AlbumItem itemData = data.get(position);
        String albumName = TextUtils.isEmpty(itemData.title) ? "" : itemData.title;
        songListViewHolder.tvName.setText(albumName);
        // Names of the non-null singers are joined with "/", for example "A/B"; with no singers
        // the artist line stays empty.
        String artistNames = "";
        List<Singer> singers = itemData.singers;
        if (singers != null && !singers.isEmpty()) {
            List<String> names = new ArrayList<>();
            int size = singers.size();
            for (int i = 0; i < size; i++) {
                Singer singer = singers.get(i);
                if (singer != null) {
                    names.add(singer.name);
                }
            }
            if (!names.isEmpty()) {
                artistNames = TextUtils.join("/", names);
            }
        }
        artistNames = TextUtils.isEmpty(artistNames) ? "" : artistNames;
        songListViewHolder.tvArtist.setText(artistNames);
        String date = TextUtils.isEmpty(itemData.publicTime) ? "" : itemData.publicTime;
        songListViewHolder.tvDate.setText(date);
        ImageUtils.displayImage(context, data.get(position).picture, songListViewHolder.ivCover, R.drawable.ic_default_cover);
    }

    /**
     * Returns null for a position at or past the end, rather than throwing.
     */
    public AlbumItem getItem(int position) {
        if (position >= data.size()) return null;
        return data.get(position);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void updatePlayState(int position) {
    }

    @Override
    public List<AlbumItem> getData() {
        return data;
    }

    @Override
    public void addData(List<AlbumItem> elements) {
        // A null list is ignored; otherwise the items are appended and the whole list is redrawn.
        if (elements == null) {
            return;
        }
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions at or past the item count are ignored.
        if (position >= getItemCount()) return;
        data.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so their positions stay current after
        // the shift.
        notifyItemRangeChanged(position, data.size());
    }

    /**
     * Holds one album card's views; the constructor sets the cover size from favCoverWidth and
     * favScale.
     */
    class SongListViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCover;
        public TextView tvName;
        public TextView tvArtist;

        public TextView tvDate;

        public SongListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
            layoutParams.width = favCoverWidth;
            layoutParams.height = (int)(favCoverWidth / favScale);
        }
    }
}
