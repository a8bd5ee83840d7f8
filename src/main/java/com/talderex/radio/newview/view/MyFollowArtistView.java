/*
 * Shows the artists the user follows as a vertical list with load-more paging. findView disables
 * pull-to-refresh and enables auto load-more, so reaching the end of the list calls onLoadMore,
 * which forwards to the LoadMoreListener. The owner then appends the page with addData and ends
 * loading with loadMoreCompleted, or stops paging with isHasMoreData(false). setData replaces the
 * list or, when the list is empty, switches to the no-data view, and onReloadNet makes that view
 * retry on tap.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MyFollowArtistListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class MyFollowArtistView extends BaseView<List<SimilarArtists>> implements OnLoadMoreListener {

    private RecyclerView rvFavList;
    private SmartRefreshLayout smartRefreshLayout;
    private LoadMoreListener loadMoreListener;
    private RelativeLayout rlContainer;
    public MyFollowArtistListAdapter myFollowListAdapter;
    /**
     * Declared here, this field hides the inherited noDataView of the same name; the constructor
     * and the methods in this class use this one.
     */
    public BaseNoDataView noDataView;

    public MyFollowArtistView(Context context) {
        super(context);
        this.noDataView = new BaseNoDataView(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_follow_artist;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        rvFavList = mView.findViewById(R.id.rv_fav_list);
        rlContainer = mView.findViewById(R.id.rl_container);
        smartRefreshLayout = mView.findViewById(R.id.srl_refresh);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true); // open load more
        smartRefreshLayout.setEnableAutoLoadMore(true);// open auto load more
        smartRefreshLayout.setOnLoadMoreListener(this);
        myFollowListAdapter = new MyFollowArtistListAdapter(mContext);
        rvFavList.setAdapter(myFollowListAdapter);
        SpaceFooterHelper.setFooter(rvFavList, myFollowListAdapter);
        SmartLinearLayoutManager mGridLayoutManager = new SmartLinearLayoutManager(mContext);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        LinearItemDecoration decoration = new LinearItemDecoration((int)mContext.getResources().getDimension(R.dimen.space_list_fav_item));
        // The item spacing dimension is also used as the decoration's top margin, alongside the
        // per-item spacing.
        int space = (int)mContext.getResources().getDimension(R.dimen.space_list_fav_item);
        decoration.setTopMargin(space);
        rvFavList.setLayoutManager(mGridLayoutManager);
        rvFavList.addItemDecoration(decoration);
    }

    @Override
    public void loading() {
    }

    public void loadMoreCompleted(boolean hasMoreData) {
        smartRefreshLayout.finishLoadMore(hasMoreData);
    }

    @Override
    public void showNoData() {
        // Each call adds noDataView.mView to rlContainer at full width and height, then hands the
        // container to setMargin.
        noDataView.hideNoDataView();
        rlContainer.addView(noDataView.mView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noDataView.setMargin(rlContainer);
    }

    @Override
    public void setData(List<SimilarArtists> data) {
        // A null list is ignored and the current content is kept; an empty list shows the no-data
        // view.
        if (data == null) {
            return;
        }
        if (data.isEmpty()) {
            showNoData();
        } else {
            noDataView.hideNoDataView();
            myFollowListAdapter.setData(data);
        }
    }

    public void addData(List<SimilarArtists> data) {
        // Unlike setData, both null and empty pages are ignored, so an empty page neither clears
        // the list nor shows the no-data view.
        if (data == null || data.isEmpty()) {
            return;
        }
        myFollowListAdapter.addData(data);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        if (loadMoreListener == null) {
            return;
        }
        loadMoreListener.loadMore();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The adapter is created in findView, so a listener set before that is dropped.
        if (myFollowListAdapter == null) {
            return;
        }
        myFollowListAdapter.setOnItemClickListener(listener);
    }

    @Override
    public void onReloadNet(View.OnClickListener onclickListener) {
        // Both the whole no-data view and its tvActionNew action text run the reload listener, so
        // a tap on either one retries.
        noDataView.getView().setOnClickListener(onclickListener);
        noDataView.tvActionNew.setOnClickListener(onclickListener);
    }

    public void isHasMoreData(boolean hasMore) {
        // Disabling load-more stops the SmartRefreshLayout from calling onLoadMore for further
        // pages.
        if (hasMore) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

}
