/*
 * Loads one album by albumId and shows it through an AlbumDetailPresenter, whose view is added to
 * the given container when the object is built. fetchDataFromNet sets up ApiTaskUtils listeners
 * around the album request: the loading view shows before the request and hides in the finally
 * step. An album with no songs switches to the empty state, and one with songs is handed to the
 * presenter. The list-building hooks inherited from the base factory are left empty. Showing the
 * empty state also hides the presenter's container.
 */
package com.talderex.radio.newview.factory;

import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.presenter.AlbumDetailPresenter;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.ui.PlayActivityListener;

import java.util.List;

public class AlbumDetailFatory extends BaseSmartViewFactory<Album> {

    /**
     * Read inside the request's call(), so a setAlbumId made before fetchDataFromNet changes which
     * album is requested.
     */
    private String albumId;
    public AlbumDetailPresenter presenter;
    private ApiTaskUtils apiTaskUtils;

    public AlbumDetailFatory(ViewGroup viewGroup, String albumId, PlayActivityListener listener) {
        super(viewGroup);
        this.albumId = albumId;
        apiTaskUtils = new ApiTaskUtils(context);
        presenter = new AlbumDetailPresenter(context, listener);
        // The presenter's view joins the container here, before any data arrives, so later setData
        // calls only fill it in.
        viewGroup.addView(presenter.getView());
    }

    @Override
    protected void setTopMargin(int i, BasePresenter presenter) {

    }

    @Override
    protected void producerView(List paramList) {

    }

    @Override
    protected void produceHeadView() {

    }

    @Override
    protected void produceBodyView(List paramList) {

    }

    @Override
    protected void cancelLoadView() {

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
            public void onSuccess(Album album) throws Exception {
                // songList must be non-null here; an empty list selects the no-collect empty-state
                // image and the not-data text.
                if (album.songList.isEmpty()) {
                    setNoDataEntity(new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data)));
                    showNoData();
                } else {
                    // The offline song list is filled before setData so the presenter gets the
                    // album with both lists set.
                    album.offlineSongs = Converter.convertSongListToOfflineSongList(album.songList);
                    presenter.setData(album);
                    presenter.setContainerVisibility(true);
                    hideNoData();
                }
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // Goes through the override below, so a failed request also hides the presenter's
                // container.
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

    @Override
    protected void showNoData() {
        // Besides the base empty state, the album container is hidden so stale album content does
        // not show behind it.
        super.showNoData();
        presenter.setContainerVisibility(false);
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    @Override
    public void onDestroy() {
        // Only the presenter is torn down here; the base class's onDestroy is not called.
        presenter.onDestroy();
    }
}
