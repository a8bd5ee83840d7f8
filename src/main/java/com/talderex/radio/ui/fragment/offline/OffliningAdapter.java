/*
 * RecyclerView adapter for songs waiting in or going through download. Each row shows a status
 * line for the song's state, a progress bar, the cover image, a like heart and a close button.
 * updateDownloadProgress copies sizes into every row with the matching sid and sends a PART_NOTIFY
 * change. producePartItemView then redraws only the status and progress of rows whose sid equals
 * currentId. Every sid must parse as an int.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.utils.ImageUtils;

public class OffliningAdapter extends SmartBaseAdapter<OfflineSong> {
    private OffliningCloseClickListener closeClickListener;
    /**
     * Numeric sid of the latest progress update, or -1 before any. producePartItemView redraws
     * only rows that match it.
     */
    private int currentId=-1;

    public OffliningAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);
        return new OffliningViewHolder(view);
    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        OffliningViewHolder viewHolder = (OffliningViewHolder) holder;
        OfflineSong addSong = data.get(position);
        int  state = addSong.state;
        // State 2 shows downloaded and total MB with a progress bar whose max and progress are the
        // long sizes cast to int. State 3 shows the pause text, and every other state shows the
        // wait text.
        if (state==2){
            viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_prograsse,byte2MB(addSong.downloadSize),byte2MB(addSong.totalSize)));
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setMax((int) addSong.totalSize);
            viewHolder.progressBar.setProgress((int) addSong.downloadSize);

        }else if (state==3){
            viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_status_pause));
            viewHolder.progressBar.setVisibility(View.GONE);
        }else {
            viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_status_wait));
            viewHolder.progressBar.setVisibility(View.GONE);
        }
        String picture=addSong.picture;
        if (picture!=null&&!picture.isEmpty()){
            ImageUtils.displayImage(context, picture, viewHolder.ivSongCover, R.drawable.ic_widget_cover_default);
        }else {
            viewHolder.ivSongCover.setImageResource(R.drawable.ic_widget_cover_default);
        }
        viewHolder.tvTitle.setText(addSong.title);
        if (addSong.like==0){
            viewHolder.ivRedHeart.setVisibility(View.GONE);
        }else {
            viewHolder.ivRedHeart.setVisibility(View.VISIBLE);
        }
        // Without a listener the close button gets no click handler. A bound handler reports the
        // position captured when the row was bound.
        if (closeClickListener==null){
            return;
        }
        viewHolder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClickListener.onCloseClick(position,v);
            }
        });

    }

    private String byte2MB(long size){
        // Whole kilobytes divided by 10.24 give hundredths of a MB, which are rounded and then
        // divided by 100. Example: 1,500,000 bytes gives 1464 KB, then 142.97, rounded to 143,
        // giving "1.43".
        float f = ( size / 1024L) / 10.24F;
        int f1 = Math.round(f);
        float f2 = f1 / 100.0F;
        return String.valueOf(f2);
    }
    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        OffliningViewHolder viewHolder = (OffliningViewHolder) holder;
        OfflineSong addSong = data.get(position);
        int  state = addSong.state;
        // Throws NumberFormatException when the sid is not numeric.
        int location = Integer.parseInt(data.get(position).sid);
        if (currentId == location) {
            if (state == 2) {
                viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_prograsse,byte2MB(addSong.downloadSize),byte2MB(addSong.totalSize)));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setMax((int) addSong.totalSize);
                viewHolder.progressBar.setProgress((int) addSong.downloadSize);

            } else if (state == 3) {
                viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_status_pause));
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.tvStatus.setText(context.getResources().getString(R.string.activity_offline_song_status_wait));
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Marks each matching row as state 2 with the new sizes and asks for a partial redraw, so only
     * the status and progress change.
     */
    public void updateDownloadProgress(OfflineSong song){
        currentId = Integer.parseInt(song.sid);
        for (int i = 0; i < data.size(); i++) {
            OfflineSong offliningSong = data.get(i);
            if(Integer.parseInt(offliningSong.sid) == currentId){
                offliningSong.state = 2;
                offliningSong.downloadSize = song.downloadSize;
                offliningSong.totalSize = song.totalSize;
                notifyItemChanged(i,PART_NOTIFY);
            }
        }
    }
    class OffliningViewHolder extends RecyclerView.ViewHolder {
        private RoundAngleImageView ivSongCover;
        private TextView tvTitle;
        private TextView tvStatus;
        private ProgressBar progressBar;
        private ImageView ivRedHeart;
        private ImageView ivDownloadState;
        private ImageView ivClose;

        public OffliningViewHolder(View itemView) {
            super(itemView);
            ivSongCover = (RoundAngleImageView) itemView.findViewById(R.id.ivSongCover);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ivRedHeart = (ImageView) itemView.findViewById(R.id.ivRedHeart);
            ivClose = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }
    /**
     * Uses a full notify so remaining rows rebind, and their close handlers get updated positions.
     */
    public void removePosition(int position){
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Finds the song through OfflineSong's equals, copies only its state, and ignores songs not in
     * the list.
     */
    public void updateSongState(OfflineSong offlineSong) {
        if (!data.contains(offlineSong)) {
            return;
        }
        int position = data.indexOf(offlineSong);
        data.get(position).state = offlineSong.state;
        notifyItemChanged(position);
    }
    public interface OffliningCloseClickListener{
        public void onCloseClick(int position,View view);

    }
    public void setCloseClickListener(OffliningCloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
