/*
 * Shows album search results in a two-column grid that pages in more results as the user scrolls.
 * Pull-to-refresh is off and load-more is on, so reaching the end calls onLoadMore, which forwards
 * to the LoadMoreListener set by the caller. The caller feeds the first page through setData and
 * later pages through addData. It reports each finished load with loadMoreCompleted and turns
 * paging off with isHasMoreData(false) once results run out. Adapter, grid and footer spacing are
 * all built in findView.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.search.album.SearchAlbum;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.SearchRecordAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SearchRecordView extends BaseView<SearchAlbum> implements OnLoadMoreListener {

    private RecyclerView rvList;
    private RelativeLayout rlContainer;
    private SmartRefreshLayout smartRefreshLayout;
    private SearchRecordAdapter searchRecordAdapter;
    private LoadMoreListener loadMoreListener;

    /**
     * Used for both the grid layout manager and the grid decoration, so spacing is worked out for
     * the same number of columns the grid lays out.
     */
    private final int spanCount = 2;


    public SearchRecordView(Context context) {
        super(context);

        // Assigns the inherited empty-state view here, apart from the grid that findView builds.
        noDataView = new BaseNoDataView(context);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_fav_album;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View rootView) {

        rvList = rootView.findViewById(R.id.rv_fav_album);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);
        rlContainer = rootView.findViewById(R.id.rl_container);

        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        // Auto load-more starts loading as the list reaches its end, without the user having to
        // pull up past the footer.
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);

        searchRecordAdapter = new SearchRecordAdapter(mContext);
        rvList.setAdapter(searchRecordAdapter);
        // Vertical grid of spanCount columns: with 2 columns, items 0 and 1 share the first row
        // and items 2 and 3 the second.
        SmartGridLayoutManager smartGridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        smartGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        GridItemDecoration decoration = new GridItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.space_list_item),
                spanCount,
                GridLayoutManager.VERTICAL
        );
        rvList.setLayoutManager(smartGridLayoutManager);
        rvList.addItemDecoration(decoration);

        SpaceFooterHelper.setFooter(rvList, searchRecordAdapter);// 底部添加留白空间
    }

    @Override
    public void loading() {

    }

    public void loadMoreCompleted(boolean isSuccess) {
        // isSuccess is passed on so the running load-more ends in either a success or a failure
        // state.
        smartRefreshLayout.finishLoadMore(isSuccess);
    }



    @Override
    public void setData(SearchAlbum data) {
        // A null response or a null item list is ignored, which leaves whatever the grid showed
        // before. An empty list still passes this check.
        if (data==null ||data.getItems()==null) { return;}
        searchRecordAdapter.setData(data.getItems());
    }

    public void addData(SearchAlbum data) {
        if (data==null ||data.getItems()==null) { return;}
        // Appends a further page under the same null rule as setData.
        searchRecordAdapter.addData(data.getItems());
    }


    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void isHasMoreData(boolean isHasMoreData) {
        // Passing false stops further onLoadMore callbacks, e.g. after the last page, and passing
        // true turns them back on.
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The adapter exists only after findView, so a listener set before then is silently
        // dropped.
        if (searchRecordAdapter == null) { return;}
        searchRecordAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        if (searchRecordAdapter == null) { return;}
        searchRecordAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    public SearchRecordAdapter getSearchRecordAdapter() {
        return searchRecordAdapter;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        // Without a listener the request goes nowhere, and nothing here ends the footer's loading
        // state.
        if (loadMoreListener == null) { return;}
        loadMoreListener.loadMore();
    }

    public void onDestroy() {
        // Drops the context and root view references, so the view must not be used after this.
        mContext = null;
        mView = null;
    }
}
