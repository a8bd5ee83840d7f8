/*
 * Binds a list of songs to mini-player rows that show title and artist. The adapter keeps its own
 * list, which setSongList refills from the caller's list, removing nulls before a full refresh.
 * Every bind resets a row to its initial look, with text shown and both loading indicators hidden,
 * so any later notify for a row brings it back to that look.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ListMiniPlayerAdapter extends RecyclerView.Adapter<ListMiniPlayerAdapter.MyHolder> {
    private String TAG = "ListMiniPlayerAdapter";

    private Context context;
    /**
     * Never null; holds a copy of the songs last passed to setSongList, so later changes to the
     * caller's list do not show up.
     */
    private List<Songs.Song> songList;
    public static final int STATUS_INIT = 1;
    public static final int STATUS_SONG_LOADING = 3;

    public ListMiniPlayerAdapter(Context context) {
        this.context = context;
        songList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mini_player, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Songs.Song song = songList.get(position);
        // Empty text clears whatever the recycled holder showed before.
        if (!TextUtils.isEmpty(song.title)) {
            holder.tvName.setText(song.title);
        } else {
            holder.tvName.setText("");
        }

        if (!TextUtils.isEmpty(song.artist)) {
            holder.tvArtist.setText(song.artist);
        } else {
            holder.tvArtist.setText("");
        }

        // Resetting visibility on each bind keeps a recycled holder from showing a loader left
        // over from earlier use.
        showInitStatus(holder);
        L.e("Mini_Adapter", "onBindViewHolder === > list");
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    public void setSongList(List<Songs.Song> songs) {
        // Null leaves the current rows untouched, while an empty list clears them all.
        if (null == songs) return;
        songList.clear();
        songList.addAll(songs);
        // 去掉空元素
        songList.removeAll(Collections.<Songs.Song>singleton(null));
        notifyDataSetChanged();
        L.e(TAG, "setSongList====>");
    }

    /**
     * Looks up its four views once when created, so binds only set text and visibility.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        // 歌名
        private TextView tvName;
        // 歌手
        private TextView tvArtist;
        // GIF 加载中
        private GifImageView givChannelLoading;
        // 进度条
        private ProgressBar pbPlayingLoading;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            givChannelLoading = (GifImageView) itemView.findViewById(R.id.giv_channel_loading);
            pbPlayingLoading = (ProgressBar) itemView.findViewById(R.id.pb_playing_loading);
        }
    }

    private void showInitStatus(MyHolder holder) {
        holder.tvName.setVisibility(View.VISIBLE);
        holder.tvArtist.setVisibility(View.VISIBLE);
        holder.givChannelLoading.setVisibility(View.GONE);
        holder.pbPlayingLoading.setVisibility(View.GONE);
    }

    /**
     * Playing-loading look: artist hidden, progress bar shown, title kept.
     */
    private void showPlayingLoading(ListMiniPlayerAdapter.MyHolder holder) {
        holder.tvName.setVisibility(View.VISIBLE);
        holder.tvArtist.setVisibility(View.GONE);
        holder.givChannelLoading.setVisibility(View.GONE);
        holder.pbPlayingLoading.setVisibility(View.VISIBLE);
    }

    // 进度条loading
    public void showPlayingLoading(int position) {
        notifyDataSetChanged();
    }
    // 初始状态
    public void showInitStatus(int position) {
        // Rebinds just this row, which runs showInitStatus(holder) again through onBindViewHolder.
        notifyItemChanged(position);
    }
}
