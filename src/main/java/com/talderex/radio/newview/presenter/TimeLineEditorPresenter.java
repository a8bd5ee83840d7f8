/*
 * Shows a paged list of editors that the user can follow or unfollow with a red-heart button,
 * requesting pages of 20 from the FM API. fetchDataFromNet routes loading, success, failure and
 * cleanup through the shared ApiTaskUtils. After a non-empty page, updateStart advances the
 * offset, and setData either replaces the list or, while onLoadMore has set isLoadMore, appends to
 * it. Follow and unfollow each run on their own ApiTaskUtils, change the tapped Creator and record
 * an analytics event, with canClickRedHeart blocking overlapping requests. FMBus collect and
 * uncollect events update matching rows; onDestroy must unregister the bus subscription made in
 * init.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.TimeLineEditorView;
import com.talderex.radio.newview.view.adapter.TimeLineEditorAdapter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class TimeLineEditorPresenter extends BasePresenter<TimeLineEditorListEntity>
        implements TimeLineEditorAdapter.RedHeartClickListener, OnLoadMoreListener, View.OnClickListener {

    /**
     * Offset of the next page to request; after each non-empty page it equals loadCount *
     * pageLimit.
     */
    private int mStart = 0;
    private int pageLimit = 20;
    private TimeLineEditorView timeLineEditorView;
    private ApiTaskUtils apiTaskUtils;
    /**
     * Count of non-empty pages received, multiplied by pageLimit to get the next offset.
     */
    private int loadCount;
    /**
     * True from onLoadMore until a page-turn response is handled; setData reads it to choose
     * append over replace.
     */
    private boolean isLoadMore;
    private PlaybackListManager playbackListManager;

    public TimeLineEditorPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new TimeLineEditorView(mContext);
        timeLineEditorView = (TimeLineEditorView) mView;
        apiTaskUtils = new ApiTaskUtils(mContext);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        fetchDataFromNet(mStart, pageLimit);
        FMBus.getInstance().register(this);
        StaticsUtils.recordEvent(mContext, "omnibus_editor_manage_view");
    }

    private void fetchDataFromNet(final int start, final int pageLimit) {
        // The listeners are set anew on the shared apiTaskUtils on each call, so first load,
        // page-turn and retry all share the same loading, failure and cleanup handling.
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<TimeLineEditorListEntity>() {
            @Override
            public TimeLineEditorListEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getEditorList(start, pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<TimeLineEditorListEntity>() {
            @Override
            public void onSuccess(TimeLineEditorListEntity result) throws Exception {
                // An empty page-turn keeps the shown list and stops further loading. Otherwise an
                // empty page shows the empty view. mStart and loadCount stay as they were.
                if (result.result.isEmpty()) {
                    if (isLoadMore) {
                        isLoadMore = false;
                        timeLineEditorView.isHasMoreData(false);
                        timeLineEditorView.loadMoreCompleted(true);
                        return;
                    }
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    timeLineEditorView.noDataView.setData(emptyEntity);
                } else {
                    if (timeLineEditorView.noDataView != null) {
                        timeLineEditorView.noDataView.hideNoDataView();
                    }
                    updateStart(result);
                    // setData runs before isLoadMore is cleared because it relies on the flag to
                    // append the page; clearing the flag first would replace the whole list with
                    // just the new page.
                    setData(result);
                    isLoadMore = false;
                    timeLineEditorView.loadMoreCompleted(true);
                }
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                // A failed page-turn also lands here and leaves isLoadMore true, so a retry from
                // the no-data view appends at the unchanged mStart.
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

    private void updateStart(TimeLineEditorListEntity result) {
        if (result == null) {
            return;
        }
        // Example with total 35: the first page gives loadCount 1 and mStart 20, which is below
        // 35, so more data is allowed. The second page gives loadCount 2 and mStart 40, which is
        // at least 35, so loading more is turned off. The offset counts full pages, not the items
        // actually returned.
        loadCount++;
        mStart = loadCount * pageLimit;
        int total = result.total;
        if (mStart >= total) {
            timeLineEditorView.isHasMoreData(false);
        } else {
            timeLineEditorView.isHasMoreData(true);
        }
    }

    @Override
    public void showNoData() {
        timeLineEditorView.showNoData();
        timeLineEditorView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing and no spinner starts; otherwise it
                // refetches from the current mStart.
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchDataFromNet(mStart, pageLimit);
                timeLineEditorView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(TimeLineEditorListEntity entity) {
        // In append mode the page goes both into the adapter and into dataEntity.result, keeping
        // dataEntity as the full list that onEvent searches; otherwise the new page becomes
        // dataEntity outright.
        if (isLoadMore) {
            timeLineEditorView.addData(entity);
            this.dataEntity.result.addAll(entity.result);
        } else {
            mView.setData(entity);
            this.dataEntity = entity;
        }
        timeLineEditorView.setData(this.dataEntity);
        setItemClickListener();
        timeLineEditorView.setRedHeartClickListener(this::OnRedHeartClickListener);
        timeLineEditorView.setRefreshLayoutLoadMoreListener(this::onLoadMore);
        timeLineEditorView.setRlBackArrowClickListener(this);
    }

    private void setItemClickListener() {
        timeLineEditorView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The editor id is read from the adapter's current list at the tapped position, so
                // rows from appended pages resolve too.
                String editorId = timeLineEditorView.timeLineEditorAdapter.getData().get(position).id;
                UIUtils.startEditorHomeActivity(mContext, editorId, 1);
            }
        });
    }

    @Override
    public void updatePlayState(int playState) {
    }

    @Override
    public void OnRedHeartClickListener(ViewGroup rlRedHeart, ImageView ivRedHeart, TextView tvLikeNum, ImageView ivLikeShadow, int position) {
        // Users who are not logged in get the login dialog, and no request is made.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, 0, false, null);
            return;
        }
        // canClickRedHeart stays false while a follow or unfollow request is pending and is set
        // back in that request's finally listener. Repeated taps before the reply are therefore
        // ignored, whether the request succeeds or fails.
        if (!canClickRedHeart) {
            return;
        } else {
            canClickRedHeart = false;
        }
        Creator creator = timeLineEditorView.timeLineEditorAdapter.getData().get(position);
        // Whether to follow or unfollow depends only on the row's current isFollowedByUser flag.
        if (creator.isFollowedByUser) {
            delFollowUser(creator, rlRedHeart, ivRedHeart, tvLikeNum,ivLikeShadow);
        } else {
            putFollowUser(creator, rlRedHeart,ivRedHeart,tvLikeNum,ivLikeShadow);
        }
    }

    private boolean canClickRedHeart = true;
    private void putFollowUser(Creator creator, ViewGroup rlRedHeart,ImageView ivRedHeart,TextView tvLikeNum,ImageView ivLikeShadow) {
        // A fresh ApiTaskUtils is used so this request's listeners are set on it rather than on
        // the paging instance held in the field.
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().putFollowUser(creator.id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener<Object>() {
            @Override
            public void onSuccess(Object obj) throws Exception {
                // Only a successful call flips the flag and raises the count. On failure the row
                // stays as it was, and only the click lock is released.
                creator.isFollowedByUser = true;
                creator.followedCount++;
                timeLineEditorView.updateCollectButton(creator, rlRedHeart,ivRedHeart,tvLikeNum,ivLikeShadow);
                sendEventMsg(creator);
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
     * Called after the flag has been updated, so redheart_type records the state the user just
     * switched to.
     */
    private void sendEventMsg(Creator creator) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redheart_content", "编辑者");
        jsonObject.addProperty("id", creator.id);
        if (creator.isFollowedByUser) {
            jsonObject.addProperty("redheart_type", "红心");
        } else {
            jsonObject.addProperty("redheart_type", "取消红心");
        }
        StaticsUtils.recordEvent(mContext,"redheart_click",jsonObject);
    }

    private void delFollowUser(Creator creator, ViewGroup rlRedHeart,ImageView ivRedHeart,TextView tvLikeNum,ImageView ivLikeShadow) {
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().delFollowUser(creator.id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener<Object>() {
            @Override
            public void onSuccess(Object result) throws Exception {
                creator.isFollowedByUser = false;
                // The count is lowered only when positive, so an unfollow here never takes it
                // below zero.
                if (creator.followedCount > 0) {
                    creator.followedCount--;
                }
                timeLineEditorView.updateCollectButton(creator, rlRedHeart,ivRedHeart,tvLikeNum,ivLikeShadow);
                sendEventMsg(creator);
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
        // Set before fetching so the next setData appends; the request continues from mStart, the
        // offset left by the last non-empty page.
        isLoadMore = true;
        fetchDataFromNet(mStart, pageLimit);
    }

    public void onEvent(FMBus.BusEvent event) {
        // Events arriving before the first page has loaded are ignored, because there is no list
        // to match against.
        if (dataEntity == null || dataEntity.result == null) {
            return;
        }
        int listSize = dataEntity.result.size();
        String editorId = event.data.getString("editor_id");
        switch (event.eventId) {
            case FMBus.BUS_ID_EDITOR_COLLECT:
                // Only the first row with the matching id is updated, and only that row is redrawn
                // through notifyItemChanged.
                for (int i = 0; i < listSize; i++) {
                    if (dataEntity.result.get(i).id.equals(editorId)) {
                        dataEntity.result.get(i).isFollowedByUser = true;
                        dataEntity.result.get(i).followedCount++;
                        timeLineEditorView.timeLineEditorAdapter.setData(dataEntity.result);
                        timeLineEditorView.timeLineEditorAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            case FMBus.BUS_ID_EDITOR_UNCOLLECT:
                for (int i = 0; i < listSize; i++) {
                    if (dataEntity.result.get(i).id.equals(editorId)) {
                        dataEntity.result.get(i).isFollowedByUser = false;
                        dataEntity.result.get(i).followedCount--;
                        timeLineEditorView.timeLineEditorAdapter.setData(dataEntity.result);
                        timeLineEditorView.timeLineEditorAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
        }
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow is handled here, and it closes the hosting activity.
        if (id == R.id.rl_back_arrow) {
            ((Activity) mContext).finish();
        }
    }

}
