/*
 * Shows the user's favourite programmes as a single-column list that pages in more items as the
 * user scrolls. A header row above the list holds the total count and a batch-operation button.
 * findView inflates the header once through getHeadView, adds it to the adapter hidden, and wires
 * load-more so that onLoadMore forwards to the LoadMoreListener. The owner then appends the page
 * with addData and closes the loading state with loadMoreCompleted or isHasMoreData. setData
 * replaces the list, shows the no-data view when the list is empty, and always refreshes the
 * header from data.total, which decides whether the header is visible.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MyFavSongListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MyFavListView extends BaseView<SimpleProgrammes> implements OnLoadMoreListener {

    private RecyclerView rvFavList;
    private SmartRefreshLayout smartRefreshLayout;
    private LoadMoreListener loadMoreListener;
    private View headView;
    private RelativeLayout rlContainer;
    private MyFavSongListAdapter favAdapter;
    private final int spanCount = 1;
    /**
     * Declared here, this field hides the inherited noDataView of the same name; the constructor
     * and the methods in this class use this one.
     */
    public BaseNoDataView noDataView;

    public MyFavListView(Context context) {
        super(context);
        this.noDataView = new BaseNoDataView(context);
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
    protected void findView(View mView) {
        rvFavList = mView.findViewById(R.id.rv_fav_list);
        rlContainer = mView.findViewById(R.id.rl_container);
        smartRefreshLayout = mView.findViewById(R.id.srl_refresh);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true); // open load more
        smartRefreshLayout.setEnableAutoLoadMore(true);// open auto load more
        smartRefreshLayout.setOnLoadMoreListener(this);
        favAdapter = new MyFavSongListAdapter(mContext);
        favAdapter.addHeaderView(getHeadView());
        // The header stays hidden until updateHeaderViewCount receives a positive total.
        headView.setVisibility(View.GONE);
        rvFavList.setAdapter(favAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        LinearItemDecoration decoration = new LinearItemDecoration((int)mContext.getResources().getDimension(R.dimen.space_list_fav_item));
        rvFavList.setLayoutManager(manager);
        rvFavList.addItemDecoration(decoration);
        SpaceFooterHelper.setFooter(rvFavList, favAdapter);
    }

    /**
     * Inflates the header once and reuses it afterwards. Because it is inflated without a parent,
     * RecyclerView.LayoutParams are set so that it matches the parent's width and wraps its
     * height.
     */
    private View getHeadView(){
        if (headView == null) {
            headView = LayoutInflater.from(mContext).inflate(R.layout.item_my_fav_songlist_title, null, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headView.setLayoutParams(params);
        }
        return headView;
    }

    public void loadMoreCompleted(boolean hasMoreData) {
        smartRefreshLayout.finishLoadMore(hasMoreData);
    }

    @Override
    public void loading() {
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
    public void setData(SimpleProgrammes data) {
        if (data == null || data.programmes == null) {
            return;
        }
        if (data.programmes.isEmpty()) {
            showNoData();
        } else {
            noDataView.hideNoDataView();
            favAdapter.setData(data.programmes);
        }
        // This runs even for an empty list, so a total of 0 hides the header while the no-data
        // view is shown.
        updateHeaderViewCount(data.total);
    }

    public void updateHeaderViewCount(int count) {
        // Requires findView to have run, since headView is created there. The count is formatted
        // into the count_programme string: a total of 12 shows that string with 12 and makes the
        // header visible, while 0 or a negative total hides it.
        TextView tvCount = headView.findViewById(R.id.tv_group_title);
        tvCount.setText(mContext.getString(R.string.count_programme, count));
        if (count > 0) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
    }

    public void addData(SimpleProgrammes data) {
        if (data == null || data.programmes == null) {
            return;
        }
        // Appends the page without touching the header count; an empty page does not switch to the
        // no-data view.
        favAdapter.addData(data.programmes);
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
        mContext = null;
        mView = null;
    }

    public void isHasMoreData(boolean hasMore) {

        if (hasMore) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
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

    public void setOnBatchClickListener(View.OnClickListener listener) {
        // headView exists only after findView, so a listener set before that is dropped.
        if (headView == null) {
            return;
        }
        ImageView ivBatch = headView.findViewById(R.id.iv_batch_operation);
        ivBatch.setOnClickListener(listener);
    }

    @Override
    public void onReloadNet(View.OnClickListener onclickListener) {
        // Tapping anywhere on the no-data view runs the reload listener.
        noDataView.getView().setOnClickListener(onclickListener);
    }

    public MyFavSongListAdapter getFavAdapter() {
        return favAdapter;
    }
}
