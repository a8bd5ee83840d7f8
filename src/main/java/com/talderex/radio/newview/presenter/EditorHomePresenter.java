/*
 * Drives an editor's detail screen: it loads the editor's profile and programme list page by page,
 * follows or unfollows the editor, and opens a programme when a row is tapped. init builds the
 * view and requests the first page. Each non-empty response goes through updateStart, which
 * advances the offset, and then through setData, which replaces or appends depending on
 * isLoadMore. dataEntity holds the merged result, so the follow state and row positions are read
 * from one object. canClickRedHeart is cleared when a logged-in tap starts a follow request and
 * set back when that request finishes.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.EditorHomeView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class EditorHomePresenter extends BasePresenter<EditorDetailEntity> implements View.OnClickListener,
        OnLoadMoreListener, OnItemClickListener {
    /**
     * The same object as mView, kept already cast so view-specific calls need no cast each time.
     */
    private EditorHomeView editorHomeView;
    private ApiTaskUtils apiTaskUtils;
    /**
     * Offset of the next page to request. It grows by pageLimit only on a non-empty response, so a
     * retry after a failure asks for the same page again.
     */
    private int mStart = 0;
    private int pageLimit = 20;
    /**
     * True between a load-more trigger and its response. While set, the loading overlay is skipped
     * and setData appends instead of replacing.
     */
    private boolean isLoadMore;
    private String editorId;
    private int loadCount;
    /**
     * Blocks a second follow or unfollow request while one is still running.
     */
    private boolean canClickRedHeart = true;

    public EditorHomePresenter(Context context,String id) {
        super(context);
        this.editorId = id;
    }

    @Override
    public void init() {
        mView = new EditorHomeView(mContext);
        editorHomeView = (EditorHomeView) mView;
        apiTaskUtils = new ApiTaskUtils(mContext);
        fetchDataFromNet(editorId,mStart,pageLimit);
    }

    /**
     * Registers the callbacks on the shared apiTaskUtils and starts one page request for editorId.
     * start and limit are the values passed in, so a later change to mStart does not alter a
     * request already made.
     */
    private void fetchDataFromNet(String editorId, int start, int limit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // During load-more the full-screen loading view is skipped, and the outcome is
                // reported through loadMoreCompleted instead.
                if(isLoadMore){
                    return;
                }
                loading();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<EditorDetailEntity>() {
            @Override
            public EditorDetailEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getEditorDetail(editorId,start,limit);
            }
        }, new ApiTaskUtils.SuccessListener<EditorDetailEntity>() {
            @Override
            public void onSuccess(EditorDetailEntity data) throws Exception {
                // An empty page while loading more means the end was reached: the rows already
                // shown stay and load-more is switched off. An empty first page shows the no-data
                // view with the empty-collection placeholder.
                if(data.songLists.result.isEmpty()){
                    if(isLoadMore){
                        isLoadMore = false;
                        editorHomeView.isHasMoreData(false);
                        editorHomeView.loadMoreCompleted(true);
                        return;
                    }
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    editorHomeView.noDataView.setData(emptyEntity);
                }else {
                    if (editorHomeView.noDataView != null) {
                        editorHomeView.noDataView.hideNoDataView();
                    }
                    // updateStart runs before setData, and isLoadMore is cleared only after
                    // setData, because setData reads the flag to choose between appending and
                    // replacing.
                    updateStart(data);
                    setData(data);
                    isLoadMore = false;
                    editorHomeView.loadMoreCompleted(true);
                }
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                // A failed page-turn keeps the list and only reports failure to the refresh
                // layout. A failed first load switches to the no-data view with its retry action.
                if(isLoadMore){
                    isLoadMore = false;
                    editorHomeView.loadMoreCompleted(false);
                }else {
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

    @Override
    public void showNoData() {
        editorHomeView.showNoData();
        // A retry tap is ignored while offline. Otherwise it re-requests the page at the current
        // mStart, which is still 0 if nothing has loaded yet.
        editorHomeView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchDataFromNet(editorId,mStart,pageLimit);
                editorHomeView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(EditorDetailEntity data) {
        if(isLoadMore){
            editorHomeView.addData(data);
            // The new rows are also appended to dataEntity's list, so onItemClick positions keep
            // matching the rows shown. On a first load the response itself becomes dataEntity.
            dataEntity.songLists.result.addAll(data.songLists.result);
        }else {
            editorHomeView.setData(data);
            dataEntity = data;
        }
        // These click and load-more listeners are attached again on every successful page, each
        // pointing back at this presenter.
        editorHomeView.showMoreIconClickListener(this);
        editorHomeView.backArrowClickListener(this);
        editorHomeView.setRefreshLayoutLoadMoreListener(this);
        editorHomeView.adapter.setOnItemClickListener(this);
        editorHomeView.setRlRedHeartClickListener(this);

    }

    private void updateStart(EditorDetailEntity data) {
        if(data == null) return;
        loadCount ++;
        // Example with total 45: mStart goes 20, 40, 60. On the third response mStart reaches the
        // total, so load-more is turned off.
        mStart += pageLimit;
        if(mStart>=data.songLists.total){
            editorHomeView.isHasMoreData(false);
        }else {
            editorHomeView.isHasMoreData(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
            case R.id.iv_show_more:
                editorHomeView.showOrCloseMoreIcon();
                break;
            case R.id.rl_red_heart:
                // A tap is dropped while a follow request is running.
                if(!canClickRedHeart) return;
                if (dataEntity.isFollowedByUser) {
                    delFollowUser();
                } else {
                    putFollowUser();
                }
                // The flag is set only when logged in, since a logged-out tap just opens the login
                // dialog and starts no request. The request's finally listener sets it back to
                // true.
                if (FMApp.getFMApp().getAccountManager().isLogin()) canClickRedHeart = false;
                break;
        }

    }

    private void putFollowUser() {
        if(!FMApp.getFMApp().getAccountManager().isLogin()){
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext,0,false,null);
            return;
        }
        // Each follow request gets its own ApiTaskUtils, so the page loader's listeners on
        // apiTaskUtils are left as they are.
        ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().putFollowUser(dataEntity.id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener<Object>() {
            @Override
            public void onSuccess(Object data) throws Exception {
                // Local state changes only after the server accepts the follow. The event carrying
                // editor_id is then posted for any subscriber of BUS_ID_EDITOR_COLLECT.
                dataEntity.isFollowedByUser = true;
                dataEntity.followedCount++;
                editorHomeView.updateCollectButton(dataEntity);
                Bundle bundle = new Bundle();
                bundle.putString("editor_id", editorId);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_EDITOR_COLLECT, bundle));
                sendEventMsg(dataEntity);
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                canClickRedHeart = true;
            }
        });
    }

    /**
     * Records a red-heart analytics event for this editor. The type label is picked from the
     * follow state, so this must be called after isFollowedByUser has been updated.
     */
    private void sendEventMsg(EditorDetailEntity editorDetailEntity) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redheart_content", "编辑者");
        jsonObject.addProperty("id", editorDetailEntity.id);
        if (editorDetailEntity.isFollowedByUser) {
            jsonObject.addProperty("redheart_type", "红心");
        } else {
            jsonObject.addProperty("redheart_type", "取消红心");
        }
        StaticsUtils.recordEvent(mContext, "redheart_click", jsonObject);
    }

    private void delFollowUser() {
        if(!FMApp.getFMApp().getAccountManager().isLogin()){
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext,0,false,null);
            return;
        }
        ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().delFollowUser(dataEntity.id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener<Object>() {
            @Override
            public void onSuccess(Object data) throws Exception {
                dataEntity.isFollowedByUser = false;
                // The follower count is never decremented below zero.
                if(dataEntity.followedCount>0){
                    dataEntity.followedCount--;
                }
                editorHomeView.updateCollectButton(dataEntity);
                sendEventMsg(dataEntity);
                Bundle bundle = new Bundle();
                bundle.putString("editor_id", editorId);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_EDITOR_UNCOLLECT, bundle));
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                canClickRedHeart = true;
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isLoadMore = true;
        // mStart already points past the last page shown, so this requests the next page.
        fetchDataFromNet(editorId,mStart,pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The position indexes the merged list in dataEntity. Type 1 opens the programme with the
        // user-daily playback list type, while type 0 and any other type use the programme
        // playback list type.
        SimpleProgramme programme = dataEntity.songLists.result.get(position);
        if(programme == null) return;
        switch (programme.type){
            case 0:
            default:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                UIUtils.startProgrammeInfo((Activity) mContext, false, false,
                        MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, 3);
                break;
            case 1:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                UIUtils.startProgrammeInfo((Activity) mContext, false, false,
                        MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, programme, 3);
                break;
        }

    }
    @Override
    public void updatePlayState(int playState) {

    }
}
