/*
 * Shows the detail page for a single song. The page fetches the song's related info from the
 * network and hands it to one detail presenter whose view is added to the container at
 * construction. The presenter also listens on the app event bus, so it can refresh play state and
 * offline state while the page is open. When a fetch fails, the no-data view is shown with its
 * action wired to retry the same fetch. Calls to onDestroy must balance the bus registration made
 * in the constructor.
 */
package com.talderex.radio.newview.factory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.SongDetailPresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;

import java.util.List;

public class SongDetailFatory extends BaseSmartViewFactory<SongRelateInfo> {
    public SongDetailPresenter detailPresenter;
    private String songId;
    private String ssId;
    private SongRelateInfo data;
    private ApiTaskUtils apiTaskUtils;
    public PlayActivityListener activityListener;

    /**
     * Builds the presenter before adding its view, so the view is in the container before any data
     * arrives. Registering on the bus here means onDestroy must later be called to unregister.
     */
    public SongDetailFatory(ViewGroup viewGroup, String songId, String ssId,
            boolean actionBarVisibility, PlayActivityListener l, int channelId) {
        super(viewGroup);
        this.songId = songId;
        this.ssId = ssId;
        activityListener = l;
        detailPresenter = new SongDetailPresenter(context, l, songId, ssId, channelId);
        detailPresenter.setActionBarVisibility(actionBarVisibility);
        viewGroup.addView(detailPresenter.getView());
        FMBus.getInstance().register(this);
    }

    /**
     * Only stores the new ids; nothing reloads until fetchDataFromNet runs again and reads them in
     * its call step.
     */
    public void setRefreshDate(String songId, String ssId) {
        this.songId = songId;
        this.ssId = ssId;
    }

    @Override
    protected void cancelLoadView() {

    }

    /**
     * Left empty: this page draws nothing per item, since its content is the single detail
     * presenter filled by produceHeadView.
     */
    @Override
    protected void producerView(List<SongRelateInfo> data) {

    }

    @Override
    protected void produceBodyView(List<SongRelateInfo> data) {

    }

    @Override
    protected void setTopMargin(int index, BasePresenter presenter) {

    }

    @Override
    protected void fetchDataFromNet() {
        // A new task helper is made on each fetch, including retries from the no-data action, and
        // the field keeps the latest one.
        apiTaskUtils = new ApiTaskUtils<SongRelateInfo>(context);
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loadingView();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SongRelateInfo>() {
            @Override
            public SongRelateInfo call() throws Exception {
                // The request key joins the two ids with a literal "g"; for example, songId "123"
                // and ssId "45" give "123g45".
                return FMApp.getFMApp().getFmApi().getSongRelateInfo(songId + "g" + ssId);
            }
        }, new ApiTaskUtils.SuccessListener<SongRelateInfo>() {
            @Override
            public void onSuccess(SongRelateInfo result) throws Exception {
                // The result is stored first because produceHeadView reads the field rather than
                // taking a parameter.
                data = result;
                produceHeadView();
                hideNoData();
                detailPresenter.setContainerVisibility(true);
                StaticsUtils.recordEvent(context, "LoadSingleSongSuccess");
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                showNoData();
                StaticsUtils.recordEvent(context, "LoadSingleSongFailure");
                // Casting to Activity requires that the factory was built with an Activity
                // context.
                ErrorHandler.handleException((Activity) context, e);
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
    protected void produceHeadView() {
        // Relies on data having been set by a successful fetch.
        detailPresenter.setData(data);
    }

    @Override
    protected void showNoData() {
        // Hides the detail container so only the no-data view shows. Each call sets a new click
        // listener that replaces the previous one, so one tap triggers one refetch.
        super.showNoData();
        detailPresenter.setContainerVisibility(false);
        noDataView.tvActionNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDataFromNet();
            }
        });
    }

    @Override
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(FMBus.BusEvent event) {
        // Both play start and pause refresh the button state from the service's current playlist
        // id. A finished download makes the presenter re-read the song's offline state.
        switch (event.eventId){
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
                reloadPlayState(ServiceUtils.getPlayListId());
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                detailPresenter.initOfflineState();
                break;
        }
    }

    private void reloadPlayState(int channelId) {
        if (detailPresenter == null) {
            return;
        }
        detailPresenter.updatePlayState(channelId);
    }
}
