/*
 * Loads one album's details through ApiTaskUtils, then works out which of its songs are already
 * cached offline before handing the album to AlbumDetailPresenter. fetchDataFromNet sets the
 * loading, success, failure and finally callbacks. A non-empty song list starts InitTask, which
 * looks up cached songs by the album's id list in the background, flags the matches and then shows
 * the presenter. The presenter's view is added to the container at construction. The factory stays
 * registered on FMBus until onDestroy, so that finished downloads refresh the offline marks.
 */
package com.talderex.radio.newview.factory;

import android.app.Activity;
import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.presenter.AlbumDetailPresenter;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;

import java.util.List;

public class AlbumDetailFactory extends BaseSmartViewFactory<Album>{

    private String albumId;
    public AlbumDetailPresenter presenter;

    /**
     * A single helper is reused across fetches, and each fetchDataFromNet call sets its listeners
     * on it again.
     */
    private ApiTaskUtils apiTaskUtils;

    public AlbumDetailFactory(ViewGroup container, String albumId, PlayActivityListener activityListener){
        super(container);
        this.albumId = albumId;
        apiTaskUtils = new ApiTaskUtils<Album>(context);
        presenter = new AlbumDetailPresenter(context, activityListener);
        container.addView(presenter.getView());
        FMBus.getInstance().register(this);
    }

    /**
     * Only changes the id used by the next fetch; the request closure reads this field when it
     * runs, not when it was created.
     */
    public void setAlbumId(String albumId){
        this.albumId = albumId;
    }


    @Override
    protected void fetchDataFromNet() {

        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loadingView();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Album>() {
            @Override
            public Album call() throws Exception {
                return FMApp.getFMApp().getFmApi().getAlbumInfo(albumId);
            }
        }, new ApiTaskUtils.SuccessListener<Album>() {
            @Override
            public void onSuccess(Album data) throws Exception {
                // An album with an empty song list shows the generic empty view and starts no
                // offline lookup; because showNoData is overridden, the presenter container is
                // hidden too.
                if(data.songList.isEmpty()){
                    setNoDataEntity(new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data)));
                    showNoData();
                }else {
                    startInitTask(data);
                }
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                showNoData();
                e.printStackTrace();
            }
        });

        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    private void startInitTask(Album album){
        // Any task left from an earlier fetch is cancelled and dropped before the new one starts,
        // so only the latest album is tracked.
        if(initTask != null){
            initTask.cancel(true);
            initTask = null;
        }
        initTask = new InitTask(album);
        initTask.execute();
    }

    private InitTask initTask;

    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        private Album album;

        public InitTask(Album album){
            this.album = album;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            // Returns null instead of querying when there is nothing to match; onSuccess treats
            // null and an empty list alike and leaves every song unflagged.
            if(album != null && album.songList != null && !album.songList.isEmpty()){
                return SongCacheHelper.getOfflineSongsById(album.getIdList());
            }else {
                return null;
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Casts the context to Activity, so the container must belong to an Activity.
            ErrorHandler.handleException((Activity) context, e);
        }

        @Override
        protected void onSuccess(List<OfflineSong> offlineSongs) throws Exception {
            // offlineSongs is rebuilt from songList each time, then offline is set to 1 on each
            // entry whose sid matches a cached song. For album songs A, B and C with only B
            // cached, B alone ends with offline 1. The inner loop breaks at the first match, so if
            // a sid appears twice in the album only its first entry is flagged.
            album.offlineSongs = Converter.convertSongListToOfflineSongList(album.songList);
            if(offlineSongs != null && !offlineSongs.isEmpty()){
                for(OfflineSong songCache : offlineSongs){
                    for(OfflineSong song : album.offlineSongs){
                        if(song.sid.equals(songCache.sid)){
                            song.offline = 1;
                            break;
                        }
                    }
                }
            }
            // The container is made visible and the empty view hidden only after the data is set,
            // undoing what showNoData did after an earlier failure or empty result.
            presenter.setData(album);
            presenter.setContainerVisibility(true);
            hideNoData();
        }
    }

    @Override
    protected void showNoData() {
        super.showNoData();
        // Also hides the album content, so details from an earlier load do not stay visible beside
        // the empty view.
        presenter.setContainerVisibility(false);
    }

    @Override
    protected void cancelLoadView() {

    }

    @Override
    protected void producerView(List<Album> data) {

    }

    @Override
    protected void produceHeadView() {

    }

    @Override
    protected void produceBodyView(List<Album> data) {

    }

    @Override
    protected void setTopMargin(int position, BasePresenter presenter) {

    }

    /**
     * Called through the FMBus registration made in the constructor; a completed download asks the
     * presenter to recheck offline state, and every other event id is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch(event.eventId) {
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                presenter.matchOfflineState();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before destroying the presenter, so no later download event reaches a
        // destroyed presenter.
        FMBus.getInstance().unregister(this);
        presenter.onDestroy();
    }
}
