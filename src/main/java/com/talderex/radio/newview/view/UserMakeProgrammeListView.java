/*
 * Shows a user's own programme list with auto load-more and a no-data placeholder. The view is its
 * own OnLoadMoreListener and forwards each bottom-reach to the LoadMoreListener the caller sets;
 * the caller then feeds pages back through setData or addData and closes the footer with
 * loadMoreCompleted and isHasMoreData. FMBus events tell other parts of the app when the list goes
 * from empty to non-empty and when removeItem empties it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.adapter.UserMakeProgrammeListAdapter;
import com.talderex.radio.utils.FMBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class UserMakeProgrammeListView extends BaseView<ProgrammeCreations> implements OnLoadMoreListener {
    private RelativeLayout rlContainer;
    private RecyclerView rvFavList;
    private SmartRefreshLayout smartRefreshLayout;
    public BaseNoDataView noDataView;
    public UserMakeProgrammeListAdapter adapter;
    private LoadMoreListener loadMoreListener;
    private EmptyEntity emptyEntity;

    public UserMakeProgrammeListView(Context context, EmptyEntity emptyEntity) {
        super(context);
        // Created in the constructor, before findView, so showNoData and addData can use it
        // without a null check.
        noDataView = new BaseNoDataView(context);
        this.emptyEntity = emptyEntity;
    }

    @Override
    protected void findView(View view) {
        rlContainer = view.findViewById(R.id.rl_container);
        rvFavList = view.findViewById(R.id.rv_list);
        smartRefreshLayout = view.findViewById(R.id.srl_refresh);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        // Registering this view itself keeps the refresh layout's listener in place whether or not
        // a LoadMoreListener has been set yet.
        smartRefreshLayout.setOnLoadMoreListener(this);
        adapter = new UserMakeProgrammeListAdapter(mContext);
        // The adapter is created and attached in findView, so setOnItemClickListener returns
        // quietly only if called before findView.
        rvFavList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        LinearItemDecoration linearItemDecoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.margin_top_fav));
        rvFavList.setLayoutManager(linearLayoutManager);
        rvFavList.addItemDecoration(linearItemDecoration);
        // Nested scrolling off stops the list from dispatching nested scroll events to its
        // parents.
        rvFavList.setNestedScrollingEnabled(false);
        rvFavList.setHasFixedSize(true);
    }

    public void loadMoreCompleted(boolean success) {
        smartRefreshLayout.finishLoadMore(success);
    }

    @Override
    public void loading() {
    }

    @Override
    public void showNoData() {
        noDataView.hideNoDataView();
        // The placeholder is added to rlContainer with MATCH_PARENT width and height, then given
        // its margins from the container.
        rlContainer.addView(noDataView.mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noDataView.setMargin(rlContainer);
    }

    @Override
    public void setData(ProgrammeCreations data) {
        if (data == null || data.songlists == null)
            return;
        // The NOT_EMPTY event fires only on the change from an empty adapter to a non-empty page:
        // an empty adapter given 5 songlists posts it, while an adapter already holding 3 items
        // does not, whatever the new page holds.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            if (data.songlists.size() > 0) {
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_USER_MAKE_LIST_NOT_EMPTY));
            }
        }
        adapter.setData(data.songlists);
    }

    public void addData(ProgrammeCreations data) {
        if (data == null || data.songlists == null)
            return;

        // Appended pages hide the placeholder first; the adapter receives the whole entity rather
        // than only its songlists.
        noDataView.hideNoDataView();
        adapter.addData(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_make_programme_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With no listener set, reaching the bottom does nothing and the footer stays open until
        // loadMoreCompleted is called.
        if (loadMoreListener == null)
            return;
        loadMoreListener.loadMore();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter == null)
            return;
        adapter.setOnItemClickListener(listener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void isHasMoreData(boolean hasMoreData) {
        if (hasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * id is used as an adapter position: the row at that index is removed, the rows after it are
     * rebound so their positions update, and when the list becomes empty the placeholder is shown
     * and the EMPTY event is posted.
     */
    public void removeItem(int id) {
        adapter.getData().remove(id);
        adapter.notifyItemRemoved(id);
        adapter.notifyItemRangeChanged(id, adapter.getData().size());

        if (adapter.getData() == null || adapter.getData().size() == 0) {
            showNoData();
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_USER_MAKE_LIST_EMPTY));
        }
    }
}
