/*
 * Loads the home page's recommended song-list groups from the API and shows them in a
 * RecommendSongListView that has a banner and a grid. Fetching drives the loading view through
 * ApiTaskUtils listeners, and click listeners are attached only once data has been set. A tapped
 * item opens the programme detail screen, where the item's type decides the playback list type and
 * the statistics event recorded.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.ListPageEntity;
import com.talderex.radio.newview.model.TypeBlockEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.RecommendSongListView;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

//首页推荐歌单
public class RecommendSongListPresenter extends BasePresenter<List<TypeBlockEntity>>
        implements View.OnClickListener {
    private RecommendSongListView recommendSongListView;
    private ApiTaskUtils apiTaskUtils;

    public RecommendSongListPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new RecommendSongListView(mContext);
        recommendSongListView = (RecommendSongListView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchDataFromNet();
    }

    /**
     * Loading is shown by the prepare listener and hidden by the finally listener.
     */
    protected void fetchDataFromNet() {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ListPageEntity>() {
            @Override
            public ListPageEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getIndexSongList();
            }
        }, new ApiTaskUtils.SuccessListener<ListPageEntity>() {
            @Override
            public void onSuccess(ListPageEntity listPageEntity) throws Exception {
                // Only a non-empty group list reaches the view; showNoData is empty in this class,
                // so that call changes nothing.
                if (!listPageEntity.groups.isEmpty()) {
                    showNoData();
                    setData(listPageEntity.groups);
                }
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                // A failed request prints the trace and calls the empty showNoData, so the view is
                // left as it was.
                showNoData();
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
    public void showNoData() {
    }

    @Override
    public void setData(List<TypeBlockEntity> typeBlockEntities) {
        // Listeners are attached after the data, so each new data set attaches them again.
        mView.setData(typeBlockEntities);
        setClickListener();
    }

    private void setClickListener() {
        recommendSongListView.setTvBackClickListener(this);
        recommendSongListView.setBannerAdapterClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                // Banner and grid each look up the tapped item by position in their own adapter's
                // data.
                SimpleProgramme simpleProgramme = recommendSongListView.recommendBannerAdapter.getData().get(position);
                startProgramme(simpleProgramme);
            }
        });
        recommendSongListView.setGridAdapterClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                SimpleProgramme simpleProgramme = recommendSongListView.recommendSongGridAdapter.getData().get(position);
                startProgramme(simpleProgramme);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the hosting screen, so mContext must be an
        // Activity.
        switch (v.getId()) {
            case R.id.tv_back:
                ((Activity) mContext).finish();
                break;
        }
    }

    /**
     * Type 1 opens the detail screen as a user-daily list and records dailyPrivateEntry2; 0 and
     * any other value open it as an ordinary programme and record programmeEntry2. A null
     * programme does nothing.
     */
    private void startProgramme(SimpleProgramme programme) {
        if (programme != null)
            switch (programme.type) {
                case 0:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false,
                            false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, -1);
                    break;
                case 1:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false,
                            false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, programme, -1);
                    break;
                default:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false,
                            false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, -1);
                    break;
            }
    }

    @Override
    public void updatePlayState(int state) {

    }
}
