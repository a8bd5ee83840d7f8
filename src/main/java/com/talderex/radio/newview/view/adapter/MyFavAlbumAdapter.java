/*
 * Binds favourite albums to a RecyclerView with half-width covers, taking its data list, context
 * and bind hooks from SmartBaseAdapter. getViewHolder first recomputes the cover width from the
 * screen width, and the holder constructor then reads that width to size each cover, so the two
 * must run in that order. producerItemView fills the title, a slash-joined singer list and the
 * publish time, putting empty text in place of missing values, and loads the picture with a
 * default cover. addData and removeItem change the shared list and notify the view.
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

public class MyFavAlbumAdapter extends SmartBaseAdapter<AlbumItem> {

    /**
     * Cover height is the cover width divided by this; 1 keeps covers square.
     */
    private float favScale = 1f;
    private int favCoverWidth ;

    public MyFavAlbumAdapter(Context context) {
        super(context);
    }

    /**
     * Half of the screen width left after both side paddings and one item gap, truncated to int.
     * For example, a 1080 px screen with 32 px paddings and a 24 px gap gives (1080 - 64 - 24) / 2
     * = 496.
     */
    private void initImageWidth() {
        favCoverWidth = (int) ((DisplayUtils.getScreenWidth(context) -
                context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 -
                context.getResources().getDimension(R.dimen.space_list_item)) / 2);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Runs before the holder is built because SongListViewHolder reads favCoverWidth in its
        // constructor.
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, null, false);
        return new SongListViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
        AlbumItem albumItem = data.get(position);
        String name = TextUtils.isEmpty(albumItem.title) ? "" : albumItem.title;
        songListViewHolder.tvName.setText(name);

        String artist = "";
        List<Singer> singers = albumItem.singers;
        // Null singer entries are skipped; singers A and B show as "A/B", and with no usable
        // entries the artist text stays empty.
        if (singers != null && !singers.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (int i = 0, size = singers.size(); i < size; i++) {
                Singer singer = singers.get(i);
                if (singer != null) {
                    names.add(singer.name);
                }
            }
            if (!names.isEmpty()) {
                artist = TextUtils.join("/", names);
            }
        }

        artist = TextUtils.isEmpty(artist) ? "" : artist;
        songListViewHolder.tvArtist.setText(artist);

        String date = TextUtils.isEmpty(albumItem.publicTime) ? "" : albumItem.publicTime;
        songListViewHolder.tvDate.setText(date);

        ImageUtils.displayImage(context, data.get(position).picture, songListViewHolder.ivCover, R.drawable.ic_default_cover);
    }

    class SongListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvArtist;
        public TextView tvDate;

        public SongListViewHolder(final View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            // The cover's layout params are changed in place before the view is first laid out, so
            // the new size applies on first layout, with height = width / favScale.
            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            lp.width = favCoverWidth;
            lp.height = (int) (lp.width / favScale);
        }

    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playSongId) {

    }

    /**
     * Returns null instead of throwing when position is past the end.
     */
    public AlbumItem getItem(int position){
        if (position >= data.size()) {
            return null;
        }

        return data.get(position);
    }

    @Override
    public List<AlbumItem> getData(){
        return data;
    }

    @Override
    public void addData(List<AlbumItem> albumItems) {
        if (albumItems == null) {
            return;
        }
        data.addAll(albumItems);
        notifyDataSetChanged();
    }

    /**
     * Positions at or beyond the item count are ignored.
     */
    public void removeItem(int pos){
        if (pos >= getItemCount()) {
            return;
        }
        data.remove(pos);
        notifyItemRemoved(pos);
        // After the removal notice, rows from pos to the new end are rebound; with 5 items and pos
        // 1 that is 3 rows starting at 1.
        notifyItemRangeChanged(pos, data.size() - pos);
    }

}
