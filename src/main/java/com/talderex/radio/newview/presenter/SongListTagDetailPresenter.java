/*
 * Drives the detail screen for one song-list tag. It shows a paged list loaded from the
 * editor-detail API, supports load-more, offers a retry in the no-data view, and opens a song
 * list's info screen when an item is tapped. init builds the view with the tag, requests the first
 * page and wires the click, load-more and item listeners. updateStart computes page offsets by
 * counting successful pages, and isLoadMore decides whether setData appends to dataEntity or
 * replaces it.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SongListTagDetailView;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.UIUtils;

public class SongListTagDetailPresenter extends BasePresenter<EditorDetailEntity> implements LoadMoreListener,
        OnItemClickListener {
    /**
     * Offset of the next page, recomputed by updateStart as loadCount * pageLimit.
     */
    private int mStart = 0;
    private int pageLimit = 20;
    private SongListTagDetailView detailView;
    private ApiTaskUtils apiTaskUtils;

    /**
     * True while a load-more request is running. It suppresses the page loading view, selects
     * append in setData, and is cleared when the request finishes.
     */
    private boolean isLoadMore;
    private int loadCount;
    private SongListTag tag;
    /**
     * Editor id sent with every page request made by fetchDataFromNet.
     */
    String testId = "194298825";

    public SongListTagDetailPresenter(Context context, SongListTag tag) {
        super(context);
        this.tag = tag;
    }

    @Override
    public void init() {
        mView = new SongListTagDetailView(mContext, tag);
        detailView = (SongListTagDetailView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchDataFromNet(tag.id, mStart, pageLimit);
        detailView.setClickListener(this::onClick);
        detailView.setLoadMoreListener(this);
        detailView.setOnItemClickListener(this);
    }

    /**
     * The offset and limit parameters shadow the fields, so the request uses the values passed in
     * when the call is made. The listeners are registered again on the shared apiTaskUtils each
     * time.
     */
    private void fetchDataFromNet(String id, int mStart, int pageLimit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // 如果不是上拉加载就不显示页面loading动画
                if (isLoadMore) {
                    return;
                }

                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<EditorDetailEntity>() {
            @Override
            public EditorDetailEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getEditorDetail(testId, mStart, pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<EditorDetailEntity>() {
            @Override
            public void onSuccess(EditorDetailEntity entity) throws Exception {

                // An empty page during load-more ends the footer and marks that no more data is
                // left; on a first load it shows the empty state instead.
                if (entity.songLists.result.isEmpty()) {
                    if (isLoadMore) {
                        isLoadMore = false;
                        detailView.isHasMoreData(false);
                        detailView.loadMoreCompleted(true);
                        return;
                    }
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    detailView.noDataView.setData(emptyEntity);
                    return;
                }

                if (detailView.noDataView != null) {
                    detailView.noDataView.hideNoDataView();
                }

                // The next offset and has-more flag are updated before the page is applied to the
                // view.
                updateStart(entity);
                setData(entity);

                isLoadMore = false;
                detailView.loadMoreCompleted(true);
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                if (isLoadMore) {
                    isLoadMore = false;
                    detailView.loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });

        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Counts successful pages, sets the next offset to loadCount * pageLimit and compares it with
     * the server total. With a total of 35, the first page gives mStart 20 (more data) and the
     * second gives 40 (no more). A null result leaves the state unchanged.
     */
    private void updateStart(EditorDetailEntity results) {
        if (results == null) return;
        loadCount += 1;

        mStart = loadCount * pageLimit;

        int total = results.songLists.total;

        if (mStart >= total) {
            detailView.isHasMoreData(false);
        } else {
            detailView.isHasMoreData(true);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
        // Retry does nothing while offline. Otherwise it refetches at the current offset and
        // starts the no-data view's loading animation.
        detailView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) return;
                fetchDataFromNet(tag.id, mStart, pageLimit);
                detailView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(EditorDetailEntity entity) {
        // Appending adds to dataEntity.songLists.result, so an earlier success outside load-more
        // must have set dataEntity.
        if (isLoadMore) {
            detailView.addData(entity);
            dataEntity.songLists.result.addAll(entity.songLists.result);
        } else {
            detailView.setData(entity);
            dataEntity = entity;
        }
    }


    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
        }
    }

    @Override
    public void updatePlayState(int state) {

    }


    @Override
    public void loadMore() {
        isLoadMore = true;
        fetchDataFromNet(testId, mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Reads the tapped item from the adapter. The creator's id decides isUserMake, which stays
        // false when the programme or its creator is null.
        SimpleProgramme programme = detailView.adapter.getData().get(position);

        // 是否为用户创建的听单
        boolean isUserMake = false;
        if (programme != null && programme.creator != null) {
            isUserMake = ProgrammeUtils.checkIsUserMake(programme.creator.id);
        }
        UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, isUserMake, false, 1);
    }
}
