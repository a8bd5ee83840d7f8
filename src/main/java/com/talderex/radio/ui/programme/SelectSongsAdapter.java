/*
 * Lists offline songs with a checkbox on each row for picking songs to add to a list. A Boolean
 * per song, index-aligned with data, holds the checked state. setData rebuilds these states so
 * that songs whose ids are in the constructor's songIds start checked. The getters report only
 * newly checked songs, leaving out ids already in songIds, as a joined string, a list or a count.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSongsAdapter extends SmartBaseAdapter<OfflineSong> {
    protected LayoutInflater layoutInflater;
    /**
     * After updateStateList this list has the same size and order as data. getSongStateList
     * returns this live list itself, so changes made through it show on the next bind.
     */
    private List<Boolean> songStateList = new ArrayList<>();
    private final List<String> songIds;


    public SelectSongsAdapter(Context context, List<String> songIds) {
        super(context);
        this.songIds = songIds;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void setData(List<OfflineSong> data) {
        super.setData(data);
        // Must run after super.setData so the state list is rebuilt against the new data, keeping
        // both lists the same length.
        updateStateList(songIds);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void updatePlayState(int playState) {
        for (int i = 0; i < data.size(); i++) {
            // Row positions are offset by the header count, and the PART_NOTIFY payload asks for a
            // partial rebind instead of a full one.
            notifyItemChanged(getHeadersCount() + i, PART_NOTIFY);
        }
    }

    public void updateStateList(List<String> existSongIds) {
        songStateList.clear();

        for (OfflineSong song : data) {
            // A song starts checked when its sid appears in existSongIds; duplicate songs in data
            // each get their own entry.
            if (existSongIds.contains(song.sid)) {
                songStateList.add(true);
            } else {
                songStateList.add(false);
            }
        }
    }


    public String getSongIdsStr() {
        StringBuilder builder = new StringBuilder("");
        int len = this.songStateList.size();

        for (int i = 0; i < len; i++) {
            if (this.songStateList.get(i)) {
                OfflineSong song = this.data.get(i);
                // Skips songs already in songIds; when songIds is null, every checked song counts
                // as new.
                if (this.songIds == null || !this.songIds.contains(song.sid)) {
                    builder.append(song.sid);
                    builder.append("|");
                }
            }
        }
        if (builder.length() > 0) {
            // Drops the trailing separator: checked new sids a and b build "a|b|" and return
            // "a|b". When nothing is selected, an empty string is returned.
            return builder.subSequence(0, builder.length() + -1).toString();
        } else {
            return builder.toString();
        }
    }

    public ArrayList<String> getSelectedSongIds() {
        ArrayList<String> list = new ArrayList<>();
        int len = this.songStateList.size();

        for (int i = 0; i < len; i++) {
            if (this.songStateList.get(i)) {
                OfflineSong song = this.data.get(i);
                // Uses the same filter as getSongIdsStr but returns the ids as a list instead of a
                // joined string.
                if (this.songIds == null || !this.songIds.contains(song.sid)) {
                    list.add(song.sid);
                }
            }
        }

        return list;
    }


    public List<Boolean> getSongStateList() {
        return songStateList;
    }

    public List<String> getSongIds() {
        return songIds;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Takes the inflater from the parent's context on each call rather than using the one set
        // in the constructor.
        this.layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_offline_song_delete, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        // Skips binding while either list is empty, for example before setData has filled the
        // state list.
        if (data.isEmpty() || songStateList.isEmpty()) {
            return;
        }
        ViewHolder h = (ViewHolder) holder;
        OfflineSong songItem = data.get(position);
        boolean isSelected = this.songStateList.get(position);
        h.ivCheckbox.setSelected(isSelected);
        String coverUrl = songItem.picture;
        if (coverUrl != null && !coverUrl.isEmpty()) {
            ImageUtils.displayImage(this.context, coverUrl, h.ivSongCover, R.drawable.ic_widget_cover_default);
        }
        h.tvTitle.setText(songItem.title);
        h.tvSinger.setText(songItem.artist);
        updateHeartState(h, songItem.like);
        // The indicator shows only for songs whose offline value is 1, and only when
        // canShowDownloadIndicator allows it. INVISIBLE keeps the indicator's space so rows stay
        // aligned.
        if (songItem.offline == 1  && canShowDownloadIndicator()) {
            h.rlDownloadIndicator.setVisibility(View.VISIBLE);
        } else {
            h.rlDownloadIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        // On a partial rebind, only the checkbox is refreshed from the state list.
        boolean isSelected = this.songStateList.get(position);
        h.ivCheckbox.setSelected(isSelected);
    }

    private void updateHeartState(ViewHolder h, int heartState) {
        if (heartState == 0) {
            h.ivRedHeartLogo.setVisibility(View.GONE);
        } else {
            h.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 获取选中的数目  只计算新选中的 不计算原有的
     * @return 返回新选中的歌曲数
     */
    public int getSelectedCount() {
        int count = getExistCount();
        int allCount =0;
        for (boolean songState : songStateList) {
            if (songState) {
                allCount++;
            }
        }
        // Example: 5 songs, 2 of them already in songIds and checked by setData, and the user
        // checks 1 more. allCount is 3, minus exist 2, which gives 1.
        return allCount - count;
    }

    /***
     * 计算原歌单中的歌曲的数量
     * @return 返回原歌单中的数量
     */
    private int getExistCount() {
        int exist = 0;
        for (OfflineSong song : data) {
            if (songIds.contains(song.sid)) {
                exist++;
            }
        }
        return exist;
    }

    /**
     * Subclasses can override this to hide the download indicator on every row.
     */
    protected boolean canShowDownloadIndicator() {
        return true;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCheckbox;
        private ImageView ivSongCover;
        private TextView tvTitle;
        private TextView tvSinger;
        private ImageView ivRedHeartLogo;
        private RelativeLayout rlDownloadIndicator;

        public ViewHolder(View itemV) {
            super(itemV);
            ivCheckbox = (ImageView) itemV.findViewById(R.id.ivCheckbox);
            ivSongCover = (ImageView) itemV.findViewById(R.id.ivSongCover);
            tvTitle = (TextView) itemV.findViewById(R.id.tvTitle);
            tvSinger = (TextView) itemV.findViewById(R.id.tvSinger);
            ivRedHeartLogo = (ImageView) itemV.findViewById(R.id.ivRedHeartLogo);
            rlDownloadIndicator = (RelativeLayout) itemV.findViewById(R.id.rlDownloadIndicator);
        }
    }
}
