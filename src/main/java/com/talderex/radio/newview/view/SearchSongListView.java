/*
 * Lists song-list search results (SearchProgrammes) in a single vertical column that pages in more
 * results as the user scrolls. findView builds the adapter, the linear layout and the row spacing.
 * It also disables pull-to-refresh and enables automatic load-more, so reaching the end calls
 * onLoadMore and, through it, the caller's LoadMoreListener. The caller loads the first page with
 * setData and appends pages with addData. It ends each load with loadMoreCompleted and turns
 * paging off with isHasMoreData(false).
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SearchProgrammes;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.SearchSongListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SearchSongListView extends BaseView<SearchProgrammes> implements OnLoadMoreListener {

    private RecyclerView rvFavList;
    private RelativeLayout rlContainer;
    private SmartRefreshLayout smartRefreshLayout;
    private SearchSongListAdapter searchSongListAdapter;
    private LoadMoreListener loadMoreListener;

    private final int spanCount = 2;

    public SearchSongListView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_fav_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View rootView) {

        rvFavList = rootView.findViewById(R.id.rv_fav_list);
        rlContainer = rootView.findViewById(R.id.rl_container);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);

        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        // Load-more fires as the end of the list comes into view, not only on an explicit pull-up.
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);

        searchSongListAdapter = new SearchSongListAdapter(mContext);
        rvFavList.setAdapter(searchSongListAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The row gap comes from a dimension in pixels, and the int cast truncates it, e.g. 12.75
        // becomes 12.
        LinearItemDecoration decoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.margin_programme_info_head));


        rvFavList.setLayoutManager(manager);
        rvFavList.addItemDecoration(decoration);

        SpaceFooterHelper.setFooter(rvFavList, searchSongListAdapter);// 底部添加留白空间
    }

    @Override
    public void loading() {

    }

    public void loadMoreCompleted(boolean isSuccess) {
        // Should follow every onLoadMore call so the footer leaves its loading state. isSuccess
        // chooses between a success and a failure finish.
        smartRefreshLayout.finishLoadMore(isSuccess);
    }

    @Override
    public void setData(SearchProgrammes data) {
        // A null response or a null programmes field is ignored and the current list is kept. The
        // programmes field is read directly, not through a getter.
        if (data==null ||data.programmes==null) { return;}
        searchSongListAdapter.setData(data.programmes);
    }

    public void addData(SearchProgrammes data) {
        if (data==null ||data.programmes==null) { return;}
        // Appends the next page. An empty programmes list passes the null check and is handed on
        // as is.
        searchSongListAdapter.addData(data.programmes);
    }


    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void isHasMoreData(boolean isHasMoreData) {
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            // Once off, onLoadMore is not called again until isHasMoreData(true) turns it back on.
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The adapter is created in findView, so a listener passed here before then is dropped.
        if (searchSongListAdapter == null) { return;}
        searchSongListAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        if (searchSongListAdapter == null) { return;}
        searchSongListAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    public SearchSongListAdapter getSearchSongListAdapter() {
        return searchSongListAdapter;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With no listener the request is dropped, and loadMoreCompleted is never reached from
        // here.
        if (loadMoreListener ==null) { return;}
        loadMoreListener.loadMore();
    }

    public void onDestroy() {
        // Clears the context and root view references, so later calls that use them hit null.
        mContext = null;
        mView = null;
    }
}
