/*
 * Paged message list with pull-to-refresh disabled and load-more triggered automatically. findView
 * wires a SmartRefreshLayout, the list adapter, a vertical layout manager with spacing decoration,
 * and a footer. Loading more is delegated: onLoadMore calls the registered LoadMoreListener, the
 * host fetches the next page and passes it to addData, then calls loadMoreCompleted to end the
 * footer state and isHasMoreData to enable or disable further loading. setData either replaces the
 * list or shows the no-data state.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.MessageListEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MessageListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MessageView extends BaseView<MessageListEntity> implements OnLoadMoreListener {

    private LoadMoreListener loadMoreListener;
    private RecyclerView rvFavList;
    public MessageListAdapter messageListAdapter;
    private RelativeLayout rlContainer;
    private SmartRefreshLayout smartRefreshLayout;

    public MessageView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        rvFavList = rootView.findViewById(R.id.rv_fav_list);
        rlContainer = rootView.findViewById(R.id.rl_container);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);
        // Only load-more is enabled, and auto load-more fires it when the list is scrolled to the
        // end.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);
        messageListAdapter = new MessageListAdapter(mContext);
        rvFavList.setAdapter(messageListAdapter);
        SmartLinearLayoutManager smartLinearLayoutManager = new SmartLinearLayoutManager(mContext);
        smartLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The spacing dimension is read in pixels and truncated to an int.
        LinearItemDecoration linearItemDecoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.margin_programme_info_head));
        rvFavList.setLayoutManager(smartLinearLayoutManager);
        rvFavList.addItemDecoration(linearItemDecoration);
        // Set after the adapter is attached, since the helper is given both the list and the
        // adapter.
        SpaceFooterHelper.setFooter(rvFavList, messageListAdapter);
    }

    @Override
    public void loading() {

    }

    public void loadMoreCompleted(boolean success) {
        // Must be called after each load attempt, including failed or empty pages, or the footer
        // stays in its loading state.
        smartRefreshLayout.finishLoadMore(success);
    }

    @Override
    public void setData(MessageListEntity data) {
        // A null result leaves the list and the no-data state untouched; an empty result shows no
        // data without clearing the adapter.
        if (data.result == null) {
            return;
        }
        if (data.result.isEmpty()) {
            showNoData();
        } else {
            messageListAdapter.setData(data.result);
        }
    }

    public void addData(MessageListEntity data) {
        // A null or empty page appends nothing, but loadMoreCompleted still has to be called
        // separately.
        if (data.result == null || data.result.isEmpty()) {
            return;
        }
        messageListAdapter.addData(data.result);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With no listener the request is ignored, and the footer keeps loading until
        // loadMoreCompleted is called.
        if (loadMoreListener == null) {
            return;
        }
        loadMoreListener.loadMore();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The adapter is created in findView, so a call before that is dropped.
        if (messageListAdapter == null) {
            return;
        }
        messageListAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void isHasMoreData(boolean isHasMoreData) {
        // Passing false on the last page disables load-more, so reaching the end no longer
        // triggers it.
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_message;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
