/*
 * Shows the user's favourite albums in a two-column vertical grid that pages in more items as it
 * scrolls. findView wires the SmartRefreshLayout with pull-to-refresh off and auto load-more on,
 * so reaching the bottom calls onLoadMore, which forwards to the LoadMoreListener. The listener's
 * owner then appends the next page through addData and ends the loading state with
 * loadMoreCompleted, or turns paging off with isHasMoreData(false). setData replaces the list, or
 * switches to the no-data view when the list is empty.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.Albums;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MyFavAlbumAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MyFavAlbumsView extends BaseView<Albums> implements OnLoadMoreListener {

    private RecyclerView rvFavList;
    private SmartRefreshLayout smartRefreshLayout;
    private LoadMoreListener loadMoreListener;
    private RelativeLayout rlContainer;
    private MyFavAlbumAdapter favAdapter;
    /**
     * Column count shared by the grid layout manager and the item decoration, so the spacing
     * follows the same two columns.
     */
    private final int spanCount = 2;

    public MyFavAlbumsView(Context context) {
        super(context);
        // Assigns the inherited no-data view that setData hides, or shows through showNoData.
        this.noDataView = new BaseNoDataView(context);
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
    protected void findView(View mView) {
        rvFavList = mView.findViewById(R.id.rv_fav_album);
        smartRefreshLayout = mView.findViewById(R.id.srl_refresh);
        rlContainer = mView.findViewById(R.id.rl_container);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true); // open load more
        smartRefreshLayout.setEnableAutoLoadMore(true);// open auto load more
        smartRefreshLayout.setOnLoadMoreListener(this);
        favAdapter = new MyFavAlbumAdapter(mContext);
        rvFavList.setAdapter(favAdapter);
        SmartGridLayoutManager mGridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        GridItemDecoration decoration = new GridItemDecoration((int)mContext.getResources().getDimension(R.dimen.space_list_item),
                spanCount, RecyclerView.VERTICAL);
        // Adds the favourites top margin to the decoration, separate from the per-item spacing
        // passed to its constructor.
        decoration.setTopMargin((int)mContext.getResources().getDimension(R.dimen.margin_top_fav));
        rvFavList.setLayoutManager(mGridLayoutManager);
        rvFavList.addItemDecoration(decoration);
        SpaceFooterHelper.setFooter(rvFavList, favAdapter);
    }

    @Override
    public void loading() {

    }
    public void loadMoreCompleted(boolean hasMoreData) {
        smartRefreshLayout.finishLoadMore(hasMoreData);
    }

    @Override
    public void setData(Albums albums) {
        // A null response or null album list leaves the current content as it is. An empty list
        // switches to the no-data state instead.
        if (albums == null || albums.albums == null) {
            return;
        }
        if (albums.albums.isEmpty()) {
            showNoData();
        } else {
            noDataView.hideNoDataView();
            favAdapter.setData(albums.albums);
        }
    }

    public void addData(Albums albums) {
        if (albums == null || albums.albums == null) {
            return;
        }
        // Appends a page; unlike setData, an empty page does not switch to the no-data view.
        favAdapter.addData(albums.albums);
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

    public void onDestroy() {
        // After this call mContext and mView are null, so methods that read them, such as
        // findView, must not run again.
        mContext = null;
        mView = null;
    }
    public void isHasMoreData(boolean hasMore) {

        if (hasMore) {
            // With load-more disabled, the SmartRefreshLayout stops calling onLoadMore, so no
            // further pages are requested.
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // favAdapter is created in findView, so a listener set before that is dropped.
        if (favAdapter == null) {
            return;
        }
        favAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (favAdapter == null) {
            return;
        }
        favAdapter.setOnItemLongClickListener(listener);
    }

    public MyFavAlbumAdapter getFavAdapter() {
        return favAdapter;
    }
}
