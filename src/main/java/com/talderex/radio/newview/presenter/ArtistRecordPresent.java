/*
 * Loads an artist's albums and songs into an ArtistRecordView and opens an album when an item is
 * clicked. The view is created in the constructor; init registers the click listener, creates the
 * ApiTaskUtils and starts fetchData. fetchData is public so the artist screen's reload handler can
 * call it again with the same ApiTaskUtils. A null response, an empty album list and a failure all
 * end in the same no-data view.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.artist.AlbumAndSongList;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.ArtistRecordView;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

public class ArtistRecordPresent extends BasePresenter<AlbumAndSongList> implements OnItemClickListener {
    private String artistId;
    private ApiTaskUtils<AlbumAndSongList> apiTaskUtils;

    /**
     * Unlike the other presenters, the view exists right after construction, but apiTaskUtils
     * stays null until init.
     */
    public ArtistRecordPresent(Context context, String artistId) {
        super(context);
        this.artistId = artistId;
        mView = new ArtistRecordView(mContext);
    }


    @Override
    public void init() {
        getImplementView().setOnItemClickListener(this);
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData(artistId);
    }

    /**
     * Must follow init, because it uses apiTaskUtils. The prepare and finally listeners are empty,
     * so no loading indicator is shown.
     */
    public void fetchData(String artistId) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
            }
        });
        // A failure is logged and the empty view is shown.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                EmptyEntity entity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                showNoData();
                getImplementView().noDataView.setData(entity);
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<AlbumAndSongList>() {
            @Override
            public AlbumAndSongList call() throws Exception {
                return FMApp.getFMApp().getFmApi().getArtistAlbumAndSongList(artistId);
            }
        }, new ApiTaskUtils.SuccessListener<AlbumAndSongList>() {
            @Override
            public void onSuccess(AlbumAndSongList data) throws Exception {
                // A response without albums shows the no-data view even if it has songs.
                if (data != null && data.albums != null && !data.albums.isEmpty()) {
                    if (getImplementView().noDataView != null) {
                        getImplementView().noDataView.hideNoDataView();
                    }
                    setData(data);
                } else {
                    EmptyEntity entity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                    showNoData();
                    getImplementView().noDataView.setData(entity);
                }
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
            }
        });
    }

    @Override
    public void showNoData() {
        getImplementView().showNoData();
    }

    @Override
    public void setData(AlbumAndSongList bean) {
        getImplementView().setData(bean);
    }

    /**
     * Looks the album up in the view's adapter and opens it only when the item, its id and its
     * ssid are all present; 3 is passed to startAlbumActivity as is.
     */
    @Override
    public void onItemClick(int position, View view) {
        StaticsUtils.recordEvent(mContext, "MyCollectionAlbumSelected");
        AlbumItem item = getImplementView().getArtistAlbumAdapter().getItem(position);
        if (item == null) {
            return;
        }
        String sid = item.id;
        String ssid = item.ssid;
        if (sid == null || ssid == null || sid.isEmpty() || ssid.isEmpty()) {
            return;
        }

        UIUtils.startAlbumActivity((Activity) mContext, sid, ssid, 3);
    }

    private ArtistRecordView getImplementView() {
        if (mView instanceof ArtistRecordView) {
            return (ArtistRecordView) mView;
        } else {
            return null;
        }
    }

    public void onDestroy() {
        // mContext is null afterwards, so no listener that uses it may run later.
        getImplementView().onDestroy();
        mContext = null;
    }

    @Override
    public void updatePlayState(int playState) {

    }

}
