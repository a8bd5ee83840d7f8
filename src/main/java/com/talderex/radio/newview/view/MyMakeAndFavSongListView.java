/*
 * Shows a collapsible, grouped programme list with pinned section headers and load-more paging.
 * findView sets up the refresh layout for load-more only, creates the adapter, and configures the
 * recycler view. Clicking a pinned header toggles that group in the adapter and then notifies an
 * optional listener. Load-more requests are forwarded to a LoadMoreListener, and the caller
 * reports back through loadMoreCompleted and isHasMoreData. List contents go through setGroupData
 * rather than setData.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderItemDecoration;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderRecyclerView;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MakeAndFavSongListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class MyMakeAndFavSongListView extends BaseView<SimpleProgrammes> implements OnLoadMoreListener {
    private OnHeaderClickListener onHeaderClickListener;

    public interface OnHeaderClickListener {
        void onHeaderClick(int position);
    }

    public MakeAndFavSongListAdapter adapter;
    private RelativeLayout rlContainer;
    private PinnedHeaderRecyclerView rvList;
    public SmartRefreshLayout smartRefreshLayout;
    private LoadMoreListener loadMoreListener;


    public MyMakeAndFavSongListView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        rvList = (PinnedHeaderRecyclerView) view.findViewById(R.id.rv_list);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        // Pull-to-refresh is turned off. Only load-more at the bottom is used, and it triggers
        // automatically when the list end is reached.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // The adapter is created here, so setGroupData and setOnItemClickListener only work after
        // findView has run.
        adapter = new MakeAndFavSongListAdapter(mContext);
        rvList.setAdapter(adapter);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(layoutManager);
        PinnedHeaderItemDecoration pinnedHeaderItemDecoration = new PinnedHeaderItemDecoration();
        rvList.addItemDecoration(pinnedHeaderItemDecoration);
        rvList.setOnPinnedHeaderClickListener(new PinnedHeaderRecyclerView.OnPinnedHeaderClickListener() {
            @Override
            public void onPinnedHeaderClick(int adapterPosition) {
                //更新数据源,改变icon
                adapter.switchExpand(adapterPosition);
                // The adapter's expanded state is flipped before the outside listener runs, so the
                // listener sees the new state for that adapter position.
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onHeaderClick(adapterPosition);
                }
            }
        });
        // Nested scrolling is turned off and the size is fixed, so the list scrolls on its own
        // without handing scroll to a parent.
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(true);
        SpaceFooterHelper.setFooter(rvList, adapter);
    }

    /**
     * Ends the load-more footer; the flag is passed straight to finishLoadMore.
     */
    public void loadMoreCompleted(boolean isShow) {
        smartRefreshLayout.finishLoadMore(isShow);
    }

    /**
     * Each item is one group: a string header plus its programmes.
     */
    public void setGroupData(List<ExpandGroupItem<String, SimpleProgramme>> data) {
        adapter.setData(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_make_programme_list;
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }

    /**
     * Left empty; data arrives through setGroupData.
     */
    @Override
    public void setData(SimpleProgrammes data) {

    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // With no listener set, the request is dropped and the footer keeps loading until
        // loadMoreCompleted is called.
        if (null == loadMoreListener) {
            return ;
        }
        loadMoreListener.loadMore();
    }

    public void setOnItemClickListener(OnItemClickListener onItemclickLisener) {
        if (null == adapter) {
            return ;
        }
        adapter.setOnItemClickListener(onItemclickLisener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Passing false turns load-more off so the footer no longer triggers once every page has been
     * fetched.
     */
    public void isHasMoreData(boolean isEnable) {
        if (isEnable) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }
}
