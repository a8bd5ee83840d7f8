/*
 * Builds the offline page from local data. A head presenter summarises the downloaded songs, using
 * OffLineDataHelper, and a background task reads the song list from the downloader's database.
 * fetchDataFromNet runs both steps and runs again on a delete notification. Download completion,
 * download clear and player events arrive through FMBus and update the existing head presenter in
 * place. The factory also registers with DownloaderManagerNew as a data update listener and
 * removes itself in onDestroy.
 */
package com.talderex.radio.newview.factory;

import android.app.Activity;
import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineHeadEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.OffLineBodyPresenter;
import com.talderex.radio.newview.presenter.OffLineHeadPresenter;
import com.talderex.radio.newview.utils.OffLineDataHelper;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class OffLinePageFactory extends BaseSmartViewFactory<OfflineEntity> implements DownloaderManagerNew.DownloadStateListener, DownloaderManagerNew.OnDataUpdateListener {

    private OffLineBodyPresenter bodyPresenter;
    private OffLineHeadPresenter headPresenter;

    private List<OfflineHeadEntity> offlineHeadEntities = new ArrayList<OfflineHeadEntity>();

    private DownloaderManagerNew downloaderManagerNew;

    /**
     * Holds the head presenter and any body presenters, so play state updates and setBodyData can
     * reach them all.
     */
    private List<BasePresenter> presenters = new ArrayList<BasePresenter>();

    protected PlayActivityListener activityListener;
    private OffLineDataHelper offLineDataHelper;

    protected List<OfflineSong> songs;

    private InitTask initTask;

    public OffLinePageFactory(ViewGroup container, PlayActivityListener activityListener) {
        super(container);
        this.activityListener = activityListener;
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
        FMBus.getInstance().register(this);
    }

    @Override
    protected void loadingView() {

    }

    @Override
    protected void fetchDataFromNet() {
        // No network request is made here: the head summary and the song list both come from local
        // sources.
        loadingView();
        offLineDataHelper = new OffLineDataHelper();
        getHeadDate();
        initData();
    }

    @Override
    protected void cancelLoadView() {

    }

    private void getHeadDate() {
        // Cleared first, so the head always receives a one-element list holding the latest
        // summary.
        offlineHeadEntities.clear();
        offlineHeadEntities.add(offLineDataHelper.getAllSongMsg());
        produceHeadView();
    }


    private void initData() {
        if (initTask != null) {
            initTask = null;
        }
        initTask = new InitTask();
        initTask.execute();
    }

    @Override
    protected void producerView(List<OfflineEntity> data) {

    }

    @Override
    protected void produceHeadView() {
        // The head presenter and its view are created only once. Later fetches reuse them and
        // replace only the data, so the container never gains a second head.
        if (headPresenter == null) {
            headPresenter = new OffLineHeadPresenter(context, activityListener);
            headView = headPresenter.getView();
            container.addView(headView);
            presenters.add(headPresenter);
        }

        headPresenter.setData(offlineHeadEntities);

    }

    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            return downloaderManagerNew.getCompletedSongsFromDB();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) context, e);
        }

        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            // Each song from the completed downloads is flagged offline before it is stored in
            // songs and passed to the head presenter.
            if (songs != null && !songs.isEmpty()) {
                for (OfflineSong song : songs) {
                    song.offline = 1;
                }
                OffLinePageFactory.this.songs = songs;
                hideNoData();
                setOfflineSongs(songs);
            } else {
                // With no songs, the head's list is hidden and the empty view is shown; its entity
                // is set after showNoData, so it goes to the view that was just added.
                headPresenter.hideSongList();
                showNoData();
                EmptyEntity entity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data));
                setNoDataEntity(entity);
            }
        }
    }

    private void setOfflineSongs(List<OfflineSong> offlineSongs) {
        headPresenter.setSongList(offlineSongs);
    }

    @Override
    protected void produceBodyView(List<OfflineEntity> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            OfflineEntity channelsGroup = data.get(i);
            if (channelsGroup == null || channelsGroup.listItems == null || channelsGroup.listItems.size() <= 0) {
                continue;
            }
            bodyPresenter = new OffLineBodyPresenter(context);
            bodyPresenter.setData(data.get(i));
            container.addView(bodyPresenter.getView());
            presenters.add(bodyPresenter);
        }
    }

    /**
     * Refreshes every body presenter in the list and skips the head by its type.
     */
    protected void setBodyData() {
        for (int i = 0; i < presenters.size(); i++) {
            if (presenters.get(i) instanceof OffLineBodyPresenter) {
                OffLineBodyPresenter presenter = (OffLineBodyPresenter) presenters.get(i);
                presenter.refreshData();
            }
        }
    }

    @Override
    protected void setTopMargin(int position, BasePresenter presenter) {

    }

    @Override
    public void onDestroy() {
        downloaderManagerNew.removeOnDataUpdateListener(this);
        FMBus.getInstance().unregister(this);
    }


    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_DELETE_SONG_NOTIFY:
                fetchDataFromNet();
                break;

            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                // The finished song arrives as a string under key_offline_song and is rebuilt into
                // an OfflineSong. If that yields null the event is ignored; otherwise the song is
                // added to the head and the uncompleted count is refreshed.
                OfflineSong song = StringUtils.stringToObject(OfflineSong.class, event.data.getString("key_offline_song"));
                if (song != null) {
                    addOfflineSong(song);
                    updateUncompletedSize();
                }
                break;

            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
                reloadPlayState(ServiceUtils.getPlayListId());
                break;

            case FMBus.BUS_ID_SONG_DOWNLOAD_CLEAR:
                updateUncompletedSize();
                break;
        }
    }

    private void updateUncompletedSize() {
        // Recounts uncompleted downloads from the downloader each time rather than tracking them
        // here; relies on headPresenter having been created by an earlier fetch.
        headPresenter.updateUncompletedSize(downloaderManagerNew.getUnCompletedSongs().size());
    }

    /**
     * Pushes the playlist id to the head and to every body presenter; does nothing before any
     * presenter exists.
     */
    public void reloadPlayState(int id) {
        if (presenters == null || presenters.size() == 0) {
            return;
        }
        for (BasePresenter presenter : presenters) {
            presenter.updatePlayState(id);
        }
    }

    private void addOfflineSong(OfflineSong song) {
        headPresenter.addSong(song);
    }

    /**
     * The DownloaderManagerNew callbacks are left empty; the page is updated through FMBus events
     * instead.
     */
    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onStateChange(int state) {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

}
