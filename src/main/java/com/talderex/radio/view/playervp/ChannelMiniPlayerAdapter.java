/*
 * Shows one row per song in a pager-style list. Only the row at the current position displays
 * anything: a channel-loading GIF, a progress bar, or the track and artist text, picked by one
 * shared status. Callers drive it through the public show methods that take a position; they set
 * the position and status, then rebind every row. setSongList replaces the data without rebinding,
 * so a show call is needed afterwards to refresh the screen.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChannelMiniPlayerAdapter extends RecyclerView.Adapter<ChannelMiniPlayerAdapter.MyHolder> {

    private Context context;

    // 列表当前状态
    public static final int STATUS_INIT = 1; // 初始化空状态
    public static final int STATUS_CHANNEL_LOADING = 2; // 频道加载中
    public static final int STATUS_SONG_LOADING = 3; // 换歌曲，loading状态
    public static final int STATUS_LOADING_SUCCESS = 4; // 加载数据成功

    // 当前状态
    private int currentStatus = STATUS_INIT;

    // 当前位置
    private int currentPosition;

    // 上一个位置
    private int prevPosition;

    /**
     * Created in the constructor so it is never null, and changed only through setSongList and
     * showContent.
     */
    private List<Songs.Song> songList;

    public ChannelMiniPlayerAdapter(Context context) {
        this.context = context;
        songList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mini_player, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Songs.Song song = songList.get(position);
        // Recycled holders may still show the loading views or text of another row, so each row is
        // reset to all hidden before the current row turns its own state back on.
        showInitStatus(holder);
        // With STATUS_INIT no case matches, so even the current row stays blank.
        if (position == currentPosition) {
            switch (currentStatus) {
                case STATUS_CHANNEL_LOADING:
                    showChannelLoading(holder);
                    break;

                case STATUS_SONG_LOADING:
                    showPlayingLoading(holder);
                    break;

                case STATUS_LOADING_SUCCESS:
                    holder.tvName.setText(getTrackName(song));
                    holder.tvArtist.setText(getArtistName(song));
                    showContent(holder);
                    break;
            }
        }

        L.e("Mini_Adapter", "onBindViewHolder === > channel");
    }

    /**
     * Builds "title - artist" only when both fields are non-empty: title "Song" with artist "Band"
     * gives "Song - Band", while a missing artist gives an empty string rather than the title
     * alone.
     */
    private String getTrackName(Songs.Song song) {
        if (null == song) return "";
        String title = song.title == null ? "" : song.title;
        String artist = song.artist == null ? "" : song.artist;
        if (null == title || title.isEmpty() || null == artist || artist.isEmpty()) return "";
        return title + " - " + artist;
    }

    /**
     * The second line comes from the playlist state in ServiceUtils, not from the song: the
     * playlist title, plus " MHz" when the playing type is the channel type, so title "X" gives "X
     * MHz". A playlist id of 0 replaces that with a personal-channel string chosen by login state.
     */
    private String getArtistName(Songs.Song song) {
        if (song == null) return "";
        String artistInfo = "";

        if (null != ServiceUtils.getPlayListTitle()) {
            artistInfo = ServiceUtils.getPlayListTitle()
                    + (ServiceUtils.playingSongType() == MediaPlaybackService.TYPE_PLAYING_SONG_CHANNEL ? " MHz" : "");
        }

        if (ServiceUtils.getPlayListId() == 0) {
            String channelTitle = FMApp.getFMApp().getAccountManager().isLogin()
                    ? context.getString(R.string.personal_channel_title)
                    : context.getString(R.string.personal_channel_title_unlogin);
            artistInfo = channelTitle + (ServiceUtils.playingSongType() == MediaPlaybackService.TYPE_PLAYING_SONG_CHANNEL ? " MHz" : "");
        }
        return artistInfo;
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    private void showInitStatus(MyHolder holder) {
        holder.tvName.setText("");
        holder.tvName.setVisibility(View.GONE);
        holder.tvArtist.setText("");
        holder.tvArtist.setVisibility(View.GONE);
        holder.givChannelLoading.setVisibility(View.GONE);
        holder.pbPlayingLoading.setVisibility(View.GONE);
    }

    private void showChannelLoading(MyHolder holder) {
        holder.tvName.setVisibility(View.GONE);
        holder.tvArtist.setVisibility(View.GONE);
        holder.givChannelLoading.setVisibility(View.VISIBLE);
        holder.pbPlayingLoading.setVisibility(View.GONE);
    }

    private void showPlayingLoading(MyHolder holder) {
        holder.tvName.setVisibility(View.GONE);
        holder.tvArtist.setVisibility(View.GONE);
        holder.givChannelLoading.setVisibility(View.GONE);
        holder.pbPlayingLoading.setVisibility(View.VISIBLE);
    }

    private void showContent(MyHolder holder) {
        holder.tvName.setVisibility(View.VISIBLE);
        holder.tvArtist.setVisibility(View.VISIBLE);
        holder.givChannelLoading.setVisibility(View.GONE);
        holder.pbPlayingLoading.setVisibility(View.GONE);
    }

    /**
     * Marks the position as loading a channel and rebinds all rows, so the previous current row
     * goes blank in the same pass.
     */
    public void showChannelLoading(int position) {
        currentPosition = position;
        currentStatus = STATUS_CHANNEL_LOADING;
        notifyDataSetChanged();
    }

    public void showPlayingLoading(int position) {
        currentPosition = position;
        currentStatus = STATUS_SONG_LOADING;
        notifyDataSetChanged();
    }

    /**
     * Stores the song at the position before rebinding; the position must be inside the list,
     * since List.set throws IndexOutOfBoundsException otherwise.
     */
    public void showContent(int position, Songs.Song song) {
        currentPosition = position;
        currentStatus = STATUS_LOADING_SUCCESS;
        songList.set(currentPosition, song);
        notifyDataSetChanged();
    }

    /**
     * Only changes the state; nothing is rebound until the next call that notifies the adapter.
     */
    public void showInitStatus(int position) {
        currentStatus = STATUS_INIT;
        prevPosition = position;
    }

    /**
     * A null list is ignored and the old data stays. Null entries are removed from the caller's
     * own list before copying, so the caller sees that change too. No rebind happens here.
     */
    public void setSongList(List<Songs.Song> list) {
        if (list == null) return;
        songList.clear();
        list.removeAll(Collections.singleton(null));
        songList.addAll(list);
    }

    /**
     * Looks up the four views once per holder, so binds only toggle visibility and text.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvArtist;

        private GifImageView givChannelLoading;

        private ProgressBar pbPlayingLoading;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvArtist = (TextView) itemView.findViewById(R.id.tv_artist);
            givChannelLoading = (GifImageView) itemView.findViewById(R.id.giv_channel_loading);
            pbPlayingLoading = (ProgressBar) itemView.findViewById(R.id.pb_playing_loading);
        }
    }
}
