/*
 * Scrollable list of daily recommended programmes, with pull-down refresh for the previous day and
 * load-more for the next day. Refresh, load-more and child-click events update the earth animation
 * captions here and are then passed to listeners set by the host. The host answers with
 * finishRefresh, finishLoadMore or showLoadFail. Load-more runs through one of two footers: the
 * adapter's, enabled at start, or the refresh layout's. showLoadFail switches to the refresh
 * layout's footer after an adapter failure, and finishLoadMore switches back. Item clicks open a
 * programme page unless a preview is playing.
 */
package com.talderex.radio.newview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.presenter.DailyRecommendPresenter;
import com.talderex.radio.newview.view.adapter.DailyRecAdapter;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class DailyRecommendView extends BaseView<RecommendProgrammeEntity>
        implements OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        OnLoadMoreListener {

    private DailyRecAdapter adapter;
    /**
     * Outer listeners. Each handler below updates its caption first and then calls the matching
     * listener if one is set.
     */
    private BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener;
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnRefreshListener onRefreshListener;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView startDesc;
    private TextView endDesc;
    private RecommendProgrammeEntity entity;

    public DailyRecommendView(Context context) {
        super(context);
        // Starts with no data; setData or finishRefresh fills it later.
        adapter = new DailyRecAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // The adapter's load-more is turned off when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        setListener();
    }

    @Override
    protected void findView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Item spacing comes from the daily_item_padding dimension, truncated to whole pixels.
        float itemPadding = mContext.getResources().getDimension(R.dimen.daily_item_padding);
        RecyclerView.ItemDecoration itemDecoration = new LinearItemDecoration((int) itemPadding);
        recyclerView.addItemDecoration(itemDecoration);
        // The refresh layout's own load-more stays off until showLoadFail enables it after an
        // adapter load-more failure.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        initEarthView(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_daily_recommend;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    /**
     * Both the refresh layout and the adapter report to this view, which passes events on to the
     * outer listeners.
     */
    private void setListener() {
        setItemClickListener();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    private void setItemClickListener() {
        // A click is ignored unless its item is a FindEntity wrapping a DailyProgramme.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // If a preview is playing, the click only stops it and opens nothing.
            if (cheekHasPlayingItem()) {
                return;
            }

            if (!(adapter.getData().get(position) instanceof FindEntity)) {
                return;
            }
            Object find = ((FindEntity) adapter.getData().get(position)).getContent();
            if (!(find instanceof RecommendProgrammeEntity.DailyProgramme)) {
                return;
            }
            RecommendProgrammeEntity.DailyProgramme dailyProgramme = (RecommendProgrammeEntity.DailyProgramme) find;
            // Type 1 opens the programme as the user's daily playlist, and every other type opens
            // it as an ordinary programme playlist; each path records its own entry event.
            if (dailyProgramme.type != 1) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, dailyProgramme, 0);
            } else {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, dailyProgramme, 0);
            }
            // The click position and the programme id are recorded as a separate event after
            // navigation starts.
            JsonObject hashMap = new JsonObject();
            hashMap.addProperty("songlist_location", position);
            hashMap.addProperty("songlist_id", dailyProgramme.id);
            StaticsUtils.recordEvent(mContext, "songlist_poster_click", hashMap);
        });
    }

    /**
     * The header and the footer each hold a tv_desc caption and an earth frame animation. Both
     * drawables must be AnimationDrawable, and both animations start here.
     */
    private void initEarthView(View view) {
        View startAnimation = view.findViewById(R.id.start_animation_view);
        startDesc = startAnimation.findViewById(R.id.tv_desc);

        View endAnimation = view.findViewById(R.id.end_animation_view);
        endDesc = endAnimation.findViewById(R.id.tv_desc);

        ImageView startEarth = startAnimation.findViewById(R.id.iv_earth);
        ((AnimationDrawable) startEarth.getDrawable()).start();

        ImageView endEarth = endAnimation.findViewById(R.id.iv_earth_end);
        ((AnimationDrawable) endEarth.getDrawable()).start();

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The caption is set before forwarding, so the header shows it while the host fetches.
        startDesc.setText(R.string.back_last_day);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(refreshLayout);
        }
    }

    /**
     * Adapter footer path, the one active by default.
     */
    @Override
    public void onLoadMoreRequested() {
        endDesc.setText(R.string.back_next_day);
        if (requestLoadMoreListener != null) {
            requestLoadMoreListener.onLoadMoreRequested();
        }
    }

    /**
     * Refresh layout footer path, enabled only after an adapter load-more failure.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        endDesc.setText(R.string.back_next_day);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore(refreshLayout);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(adapter, view, position);
        }
    }

    @Override
    public void setData(RecommendProgrammeEntity entity) {
        // Replaces the items and sets the adapter on the list again on each call.
        adapter.setNewData(entity.dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loading() {

    }

    /**
     * Closes the header, replaces the list with the refreshed day's items, then checks whether a
     * further day exists.
     */
    public void finishRefresh(RecommendProgrammeEntity entity) {
        refreshLayout.finishRefresh();
        adapter.setNewData(entity.dataList);
        checkCanPageTurn(entity);
    }

    public void finishLoadMore(RecommendProgrammeEntity entity) {
        // Runs 200 ms later. If the adapter's load-more is off, the layout footer was in use, so
        // the adapter path is restored and the layout footer is closed and disabled. Otherwise the
        // adapter load is only marked complete. New items are appended either way.
        refreshLayout.postDelayed(() -> {
            if (!adapter.isLoadMoreEnable()) {
                adapter.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableLoadMore(false);
            } else {
                adapter.loadMoreComplete();
            }
            adapter.addData(entity.dataList);
            checkCanPageTurn(entity);
        }, 200);
    }

    public void checkCanPageTurn(RecommendProgrammeEntity model) {
        // Equal pubDate and nextPubDate mean there is no further day, so the adapter footer
        // switches to its end state. Otherwise the header caption is reset.
        if (model.pubDate.equals(model.nextPubDate)) {
            adapter.loadMoreEnd();
        } else {
            startDesc.setText(R.string.back_last_day);
        }
    }

    public void showLoadFail(DailyRecommendPresenter.FetchType fetchType) {
        // The toast is shown for every failure, before the case is handled by fetch type.
        CustomToasts.MakeText(mContext, "网络异常").show();
        switch (fetchType) {
            case REFRESH:
                // The header closes now, and its caption changes to the failure text 200 ms later.
                refreshLayout.finishRefresh();
                refreshLayout.postDelayed(() -> startDesc.setText("加载失败"), 200);
                break;
            case LOAD_MORE:
                // The adapter footer failed. It first shows its failure state, then after 500 ms
                // adapter load-more ends and is disabled and the layout footer is enabled, so the
                // next load-more goes through onLoadMore.
                if (adapter.isLoadMoreEnable()) {
                    adapter.loadMoreFail();
                    refreshLayout.postDelayed(() -> {
                        adapter.loadMoreEnd(false);
                        adapter.setEnableLoadMore(false);
                        refreshLayout.setEnableLoadMore(true);
                    }, 500);
                } else {
                    // The layout footer failed. It closes after 500 ms, and its caption shows the
                    // failure text after 200 ms.
                    refreshLayout.finishLoadMore(500);
                    refreshLayout.postDelayed(() -> {
                        endDesc.setText("加载失败");
                    }, 200);
                }
                break;
        }
    }

    public void updatePlayState(int playId) {
        if (adapter != null) {
            adapter.updatePlayState(playId);
        }
    }

    /**
     * Returns true to block a click. That happens when there is no adapter, or when an item is
     * playing (play id not -1); in the second case it first resets the play id to -1 and stops the
     * SongPartPlayer.
     */
    private boolean cheekHasPlayingItem() {
        if (adapter == null) {
            return true;
        }

        if (adapter.getCurrentPlayId() == -1) {
            return false;
        } else {
            adapter.updatePlayState(-1);
            SongPartPlayer.getInstance().stopPlayer();
            return true;
        }
    }

    public void setContainerIsShow(boolean isShow) {
        // GONE also removes the container from layout, not just from view.
        refreshLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setEntity(RecommendProgrammeEntity entity) {
        this.entity = entity;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setRequestLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener) {
        this.requestLoadMoreListener = requestLoadMoreListener;
    }

    public void setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public void setHeadView(View headView) {
        // A null header, or a missing adapter, is ignored.
        if (headView == null) {
            return;
        }

        if (adapter == null) {
            return;
        }
        adapter.addHeaderView(headView);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return adapter.getHeaderLayoutCount();
    }

    /**
     * Footer for the adapter's load-more that maps the loading, failure and end states to views in
     * view_earth_load_more.
     */
    public final class CustomLoadMoreView extends LoadMoreView {
        @Override
        public int getLayoutId() {
            return R.layout.view_earth_load_more;
        }

        @Override
        protected int getLoadingViewId() {
            return R.id.ll_loading_more;
        }

        @Override
        protected int getLoadFailViewId() {
            return R.id.ll_loading_fail;
        }

        @Override
        protected int getLoadEndViewId() {
            return R.id.ll_loading_end;
        }

        @Override
        public void convert(BaseViewHolder holder) {
            super.convert(holder);
            // The earth animation is restarted each time the footer is bound.
            ImageView endEarth = holder.getView(R.id.iv_earth_end);
            ((AnimationDrawable) endEarth.getDrawable()).start();
        }

        @Override
        public boolean isLoadEndGone() {
            // The end view is hidden once no more days can load.
            return true;
        }
    }
}
