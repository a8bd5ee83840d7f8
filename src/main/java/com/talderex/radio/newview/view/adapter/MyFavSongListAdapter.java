/*
 * Binds the user's favourite programme lists, using the same half-width cover sizing as the album
 * adapter but with height = width / 1.621. getViewHolder recomputes favCoverWidth before building
 * a holder whose constructor reads it. producerItemView sets the title and picks one of two
 * cover-loading paths from the item's type and covers fields: a bottom-centred matrix crop with a
 * custom Glide target, or a centre crop through the plain ImageUtils call. addData and removeItem
 * edit the shared list and redraw the whole list.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

public class MyFavSongListAdapter extends SmartBaseAdapter<SimpleProgramme> {

    /**
     * Width-to-height ratio of the cover; a 496 px width gives a height of (int) (496 / 1.621) =
     * 305.
     */
    private float favScale = 1.621f;
    private int favCoverWidth ;

    public MyFavSongListAdapter(Context context) {
        super(context);
    }

    private void initImageWidth() {
        favCoverWidth = (int) ((DisplayUtils.getScreenWidth(context) -
                context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 -
                context.getResources().getDimension(R.dimen.space_list_item)) / 2);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, since its constructor reads favCoverWidth.
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_list, null, false);
        return new SongListViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
        SimpleProgramme songList = data.get(position);
        String name = TextUtils.isEmpty(songList.title) ? "" : songList.title;
        songListViewHolder.tvName.setText(name);

        // Only items whose type is 6 and whose covers field is non-null take this path; every
        // other item falls to the else branch.
        if (songList.type == 6 && songList.covers != null) {
            // Both branches set the scale type and the crop type, because a recycled holder may
            // still carry the other branch's settings.
            songListViewHolder.ivCover.setScaleType(ImageView.ScaleType.MATRIX);
            songListViewHolder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.FIT_BOTTOM_CENTER);
            ImageUtils.displayImage(context, songList.cover, new BitmapImageViewTarget(songListViewHolder.ivCover) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Passing null clears any image left in the recycled view, and the background
                    // drawable shows in place of a placeholder image.
                    super.onLoadStarted(null);
                    songListViewHolder.ivCover.setBackgroundResource(R.drawable.ic_default_cover_pgc);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // On failure the view likewise ends up with no bitmap and the background
                    // drawable.
                    super.onLoadFailed(null);
                    songListViewHolder.ivCover.setBackgroundResource(R.drawable.ic_default_cover_pgc);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                }
            });

        }
        else {
            songListViewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            songListViewHolder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.NONE);
            ImageUtils.displayImage(context, songList.cover, songListViewHolder.ivCover, R.drawable.ic_default_cover_my_make);
        }

    }

    class SongListViewHolder extends RecyclerView.ViewHolder {
        public RoundAngleImageView ivCover;
        public TextView tvName;

        public SongListViewHolder(final View itemView) {
            super(itemView);
            ivCover = (RoundAngleImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            // Sized before first layout from the width computed in getViewHolder.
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

    public SimpleProgramme getItem(int position){
        if (position >= data.size()) {
            return null;
        }

        return data.get(position);
    }

    @Override
    public List<SimpleProgramme> getData(){
        return data;
    }

    @Override
    public void addData(List<SimpleProgramme> songLists) {
        // A null list is ignored; otherwise items go after the existing ones.
        if (songLists == null) {
            return;
        }
        data.addAll(songLists);
        notifyDataSetChanged();
    }

    public void removeItem(int pos){
        // Positions at or past the count are ignored; the whole list is then redrawn rather than
        // animating one removal.
        if (pos >= getItemCount()) {
            return;
        }
        data.remove(pos);
        notifyDataSetChanged();
    }

}
