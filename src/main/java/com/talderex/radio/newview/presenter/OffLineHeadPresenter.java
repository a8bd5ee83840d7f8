/*
 * Runs the top section of the offline screen through an OffLineHeadView, which receives the head
 * entities and an optional song list. setSongList makes the song list visible, fills it, and
 * attaches an item click that plays the adapter's songs from the tapped position as an offline
 * programme. addSong, updateUncompletedSize and updatePlayState forward straight to the view. A
 * click on the title row opens the offlining activity.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.model.OfflineHeadEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.newview.view.OffLineHeadView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.SongPlayUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

public class OffLineHeadPresenter extends BasePresenter<List<OfflineHeadEntity>> implements View.OnClickListener{
    protected OffLineHeadView offLineHeadView;
    protected PlayActivityListener activityListener;

    public OffLineHeadPresenter(Context context, PlayActivityListener listener) {
       super(context);
       this.activityListener = listener;
       init();
    }

    public void updatePlayState(int id) {
        offLineHeadView.updatePlayState(id);
    }

    @Override
    public void init() {
        offLineHeadView  = new OffLineHeadView(mContext, activityListener);
        offLineHeadView.setClickListener(this);
    }

    public void setData(List<OfflineHeadEntity> data) {
        offLineHeadView.setData(data);
    }

    public void hideSongList() {
        // Reaches into the view's rvSongs field directly instead of going through a view method.
        offLineHeadView.rvSongs.setVisibility(View.GONE);
    }

    private void showSongList() {
        offLineHeadView.rvSongs.setVisibility(View.VISIBLE);
    }

    public void setSongList(List<OfflineSong> songs) {
        showSongList();
        offLineHeadView.setSongs(songs);
        // The songs are read from adapter.getData() at click time, not captured when this listener
        // is set.
        offLineHeadView.adapter.setOnItemClickListener((position, itemView) -> playSongByPosition(position, offLineHeadView.adapter.getData()));
    }

    /**
     * Ignores a null or empty list. It builds a SimpleProgramme from 113, the "my offline songs"
     * title and 8, passes the same 8 to switchToOfflineProgramme, then marks that programme's id
     * as playing.
     */
    private void playSongByPosition(int position, List<OfflineSong> songs) {
        if (songs != null && !songs.isEmpty()){
            SimpleProgramme programme = SongPlayUtils.getSimpleProgramme(113, StringUtils.getString(R.string.my_offline_songs), 8);
            FMApp.getFMApp().getPlaybackListManager()
                    .switchToOfflineProgramme(songs, position, programme, activityListener, 8);
            offLineHeadView.updatePlayState(programme.id);
        }
    }

    @Override
    public View getView() {
        return offLineHeadView.getView();
    }

    public void addSong(OfflineSong song) {
        offLineHeadView.addSong(song);
    }

    public void updateUncompletedSize(int size) {
        offLineHeadView.updateUncompletedSize(size);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rv_title) {
            UIUtils.startOffliningActivity((Activity)mContext);
        }
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }
}
