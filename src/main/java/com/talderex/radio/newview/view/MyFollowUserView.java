/*
 * Shows a paged, vertically scrolling list of followed users under a floating header, with pull-up
 * loading as the only gesture. findView makes this view the refresh layout's load-more listener,
 * so reaching the end of the list calls onLoadMore, which hands off to the LoadMoreListener the
 * caller supplied. The caller then appends the next page with addData and ends the loading state
 * with loadMoreCompleted. setData fills the first page, and isHasMoreData turns further load-more
 * triggers on or off.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.component.LayoutFloatingHeader;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MyFollowUserListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MyFollowUserView extends BaseView<TimeLineEditorListEntity> implements OnLoadMoreListener {
    private RecyclerView rvFavList;
    private RelativeLayout rlContainer;
    private SmartRefreshLayout smartRefreshLayout;

    public MyFollowUserListAdapter myFollowUserListAdapter;
    private LayoutFloatingHeader layoutFloatingHeader;
    private LoadMoreListener loadMoreListener;

    public MyFollowUserView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_my_follow_user;
    }

    @Override
    protected void findView(@NonNull View rootView) {
        rvFavList = rootView.findViewById(R.id.rv_fav_list);
        rlContainer = rootView.findViewById(R.id.rl_container);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);
        layoutFloatingHeader = rootView.findViewById(R.id.layoutFloatingHeader);
        // Pull-down refresh is off and auto load-more is on, so the only callbacks come from
        // scrolling to the bottom of the list.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);

        myFollowUserListAdapter = new MyFollowUserListAdapter(mContext);
        rvFavList.setAdapter(myFollowUserListAdapter);

        SmartLinearLayoutManager linearLayoutManager = new SmartLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // getDimension gives a float pixel size, which is truncated here. The same value sets both
        // the gap between items and the space above the first item.
        int spaceHeight = (int) mContext.getResources().getDimension(R.dimen.space_list_fav_item);
        LinearItemDecoration linearItemDecoration = new LinearItemDecoration(spaceHeight);
        linearItemDecoration.setTopMargin(spaceHeight);
        rvFavList.setLayoutManager(linearLayoutManager);
        rvFavList.addItemDecoration(linearItemDecoration);
        SpaceFooterHelper.setFooter(rvFavList, myFollowUserListAdapter);
    }

    public void loadMoreCompleted(boolean isLoadMoreCompleted) {
        // Must be called after each onLoadMore to end the loading state. The flag is passed to the
        // refresh layout as the success result of that load.
        smartRefreshLayout.finishLoadMore(isLoadMoreCompleted);
    }

    /**
     * The entity itself must be non-null. A null result list is ignored and the current rows stay.
     * An empty list calls showNoData. Any other list replaces the adapter data and sets the header
     * tip from follow_user_count, with 100 as its format argument.
     */
    @Override
    public void setData(TimeLineEditorListEntity entity) {
        if (entity.result == null) {
            return;
        }
        if (entity.result.isEmpty()) {
            showNoData();
        } else {
            myFollowUserListAdapter.setData(entity.result);
            layoutFloatingHeader.setTipText(mContext.getString(R.string.follow_user_count, 100));
        }
    }

    /**
     * Appends a later page. A null or empty result changes nothing, so an empty last page leaves
     * the list as it is.
     */
    public void addData(TimeLineEditorListEntity entity) {
        if (entity.result == null) {
            return;
        }
        if (!entity.result.isEmpty()) {
            myFollowUserListAdapter.addData(entity.result);
        }
    }

    @Override
    public void loading() {

    }


    /**
     * Ignored until setLoadMoreListener has supplied a listener.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (loadMoreListener == null) {
            return;
        }
        loadMoreListener.loadMore();
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }


    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        // The adapter exists only once findView has run; before that the listener is dropped.
        if (myFollowUserListAdapter == null) {
            return;
        }
        myFollowUserListAdapter.setOnItemClickListener(l);
    }

    /**
     * Passing false stops the refresh layout from offering load-more, so no more onLoadMore calls
     * arrive until it is set to true again.
     */
    public void isHasMoreData(boolean isHasMoreData) {
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void showLayoutFloatingHeader(boolean isShow) {
        if (isShow) {
            layoutFloatingHeader.setVisibility(View.VISIBLE);
        } else {
            layoutFloatingHeader.setVisibility(View.GONE);
        }
    }
}
