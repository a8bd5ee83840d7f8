/*
 * Shows a programme's song list and starts playback when a row is tapped. setData marks which
 * songs are already cached offline by looking up their sids in SongCacheHelper, then hands the
 * list to the view. playSong decides what to play from the network state: with no Wi-Fi and mobile
 * playback off, an offline song plays only among the cached songs; a song that cannot play online
 * first asks to enable the network. playProgramme converts the list and switches the playback list
 * manager to it. FMBus player events keep the row indicator on the current track.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.FeatureSongsView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class FeatureSongsPresenter extends BasePresenter<Programme> implements AdapterView.OnItemClickListener{

    private NetworkManager networkManager;

    /**
     * Passed through to the playback list manager when a list starts playing.
     */
    protected PlayActivityListener activityListener;

    public FeatureSongsPresenter(Context context, PlayActivityListener listener) {
        super(context);
        activityListener = listener;
    }

    public void init() {
        FMBus.getInstance().register(this);
        // The view is created before the item click listener is attached to it, so init must run
        // before any data or clicks arrive.
        this.mView = new FeatureSongsView(mContext);
        networkManager = FMApp.getFMApp().getNetworkManager();
        getImplementView().setOnItemClickListener(this);
    }



    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {
        getImplementView().showNoData();
    }

    @Override
    public void setData(Programme dataEntity) {

        // A null programme, null songs or an empty song list all lead to the empty view with the
        // no-collect image.
        if(dataEntity != null && dataEntity.songs != null && !dataEntity.songs.isEmpty()){

            if (getImplementView().noDataView != null) {
                getImplementView().noDataView.hideNoDataView();
            }

            // Kept so playProgramme can pass the programme to the playback list manager.
            this.dataEntity = dataEntity;

            List<OfflineSong> mdata = dataEntity.songs;
            if(mdata == null || mdata.size() == 0){
                return;
            }
            iniOfflineState(mdata);
            mView.setData(mdata);
            getImplementView().doNotify();

        }else {
            EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                    mContext.getString(R.string.empty_view_not_data));
            showNoData();
            getImplementView().noDataView.setData(emptyEntity);
        }
    }

    private FeatureSongsView getImplementView(){
        return mView instanceof FeatureSongsView?(FeatureSongsView) mView : null;
    }

    @Override
    public void updatePlayState(int state) {

    }

    /**
     * Sets offline to 1 on each song whose sid is returned by the cache lookup. Only the first
     * song with a matching sid is marked, because the inner loop breaks there.
     */
    private void iniOfflineState(List<OfflineSong> mSongs) {
        if (mSongs == null || mSongs.isEmpty()) {
            return;
        }

        List<OfflineSong> downloadedCacheSongs = getOfflineSongs(mSongs);
        if (downloadedCacheSongs == null){
            return;
        }
        for (OfflineSong offlineSong : downloadedCacheSongs) {

            for (OfflineSong song : mSongs) {
                if(TextUtils.equals(song.sid, offlineSong.sid)) {
                    song.offline = 1;
                    break;
                }
            }
        }

    }

    /**
     * Returns null for a null or empty input; otherwise it returns whatever cached songs match the
     * collected sids.
     */
    private List<OfflineSong> getOfflineSongs(List<OfflineSong> songs){
        if(songs != null && !songs.isEmpty()){
            List<String> sids = new ArrayList<String>();
            for (OfflineSong songItem : songs) {
                sids.add(songItem.sid);
            }
            return SongCacheHelper.getOfflineSongsById(sids);
        }
        return null;
    }

    private void playSong(final int position){
        if (position < 0) {
            return;
        }
        StaticsUtils.recordEvent(mContext, "ArtistPageSonglistPlayed");
        Songs.Song song = getImplementView().getItem(position);
        if (song != null) {
            // When QQMusicUtil says this song needs its alert, the alert is shown and nothing
            // plays.
            if(QQMusicUtil.isShowQQMusicDialog(song)) {
                QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
                return;
            }
            List<OfflineSong> songs = getImplementView().getAllSongs();
            boolean offline = song.isOffline();
            if (song.isOffline()) {

                // No Wi-Fi and mobile playback disallowed: the queue is limited to the cached
                // songs, and the view position is mapped to the index of the same sid in that
                // list. Example: cache returns [B, C] and C was tapped, so mPosition is 1. If the
                // sid is absent, playback starts at 0. If nothing is cached, nothing plays.
                if (!NetworkManager.isWifiConnected(mContext) && !networkManager.getPlayOnMobile()){

                    List<OfflineSong> downLoadedSongs = getOfflineSongs(songs);
                    if (downLoadedSongs != null && !downLoadedSongs.isEmpty()){
                        String sid = getImplementView().getItem(position).sid;
                        int len = downLoadedSongs.size();
                        int mPosition = 0;
                        for(int i=0;i < len;i++){
                            String songId = downLoadedSongs.get(i).sid;
                            if (TextUtils.equals(songId,sid)) {
                                mPosition = i;
                                break;
                            }
                        }
                        playProgramme(downLoadedSongs, mPosition, offline, false);
                    }

                    return;
                } else {
                    playProgramme(songs, position, offline, false);
                }
            } else if (!networkManager.canPlayOnline(mContext)) {
                new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext, false)
                        .setOnDialogResultListener(
                                new NetworkOpenTipDialog.OnDialogResultListener() {
                                    @Override
                                    public void onOkClicked() {
                                        playSong(position);
                                    }

                                });
            } else {
                playProgramme(songs, position, offline, false);
            }
        }
    }

    private void playProgramme(List<OfflineSong> songs, int position,
                               boolean offline, boolean fromTop) {
        if(songs != null && !songs.isEmpty()){
            // The mobile-data toast shows only for online playback.
            if (NetworkManager.isMobileConnected(mContext) && !offline) {
                Toaster.show(mContext.getResources().getString(R.string.using_mobile_network));
            }

            List<Songs.Song> songsNew = Converter.convertOfflineSongListToSongList(songs);

            // Playback list type 19 is passed as is, together with the start time and the current
            // programme.
            FMApp.getFMApp().getPlaybackListManager()
                    .switchToOnLineProgramme(
                            19, songsNew,
                            position,
                            System.currentTimeMillis(), dataEntity,
                            activityListener);
            // Every caller here passes fromTop false, so the stored order is 0.
            SharePreferenceForSongListPlayOrder.setOrder(fromTop ? 1 : 0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    private void updatePlayIndicator() {
        // Clears the indicator first, so no stale row stays checked when the current track is not
        // in this list.
        getImplementView().setCheckedItem(-1);
        String trackId = ServiceUtils.getTrackId();
        int currentPlayIndex = getPlayIndicatorIndex(trackId);
        getImplementView().setCheckedItem(currentPlayIndex);
    }

    /**
     * Returns the first row whose sid equals the playing track id, or -1 when the id is empty or
     * not found.
     */
    private int getPlayIndicatorIndex(String trackId) {
        int currentIndex = -1;
        if (!TextUtils.isEmpty(trackId)) {
            List<OfflineSong> songs = getImplementView().getAllSongs();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    if (TextUtils.equals(trackId, songs.get(i).sid)) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        }
        return currentIndex;

    }

    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            // Start, pause, track change and skip of a failed song can all change which row is
            // current.
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
            case FMBus.BUS_ID_META_CHANGE:
            case FMBus.BUS_ID_SKIP_ERROR_SONG:
                updatePlayIndicator();
                break;
        }
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        playSong(position);
    }
}
