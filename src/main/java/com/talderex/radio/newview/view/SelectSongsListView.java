/*
 * Shows a paged list of SimpleProgramme entries to pick from, with an empty-state view for when
 * nothing is available. findView shifts the refresh layout in from the left, disables
 * pull-to-refresh, enables automatic load-more and builds the adapter and the linear list. Paging
 * works through onLoadMore, which calls the caller's LoadMoreListener. The caller then passes
 * pages to addData, ends each load with loadMoreCompleted and stops paging with
 * isHasMoreData(false). showNoData puts the empty view into the container when asked.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.adapter.SelectSongsListAdapter;
import com.talderex.radio.utils.MiscUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class SelectSongsListView extends BaseView<List<SimpleProgramme>> implements OnLoadMoreListener {

    private RecyclerView rvFavList;
    private RelativeLayout rlContainer;
    private SmartRefreshLayout smartRefreshLayout;
    public SelectSongsListAdapter adapter;
    private LoadMoreListener loadMoreListener;
    /**
     * Created in the constructor and public, so callers can reach the empty-state view directly.
     */
    public BaseNoDataView noDataView;
    private EmptyEntity emptyEntity;

    public SelectSongsListView(Context context, EmptyEntity emptyEntity) {
        super(context);
        noDataView = new BaseNoDataView(context);
        this.emptyEntity = emptyEntity;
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
    protected void findView(View rootView) {
        rlContainer = rootView.findViewById(R.id.rl_container);
        rvFavList = rootView.findViewById(R.id.rv_list);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);
        // The cast assumes the refresh layout sits inside a RelativeLayout, and any other parent
        // type would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smartRefreshLayout.getLayoutParams();
        // A left margin of 25 dip, turned into pixels by MiscUtils.dipToPx before it is applied.
        layoutParams.leftMargin = MiscUtils.dipToPx(mContext, 25);
        // The params are set back so the changed margin takes effect.
        smartRefreshLayout.setLayoutParams(layoutParams);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // This is a static setter, so it changes the default footer for SmartRefreshLayouts
        // created afterwards anywhere in the process, not just this one.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context);
            }
        });

        adapter = new SelectSongsListAdapter(mContext);
        rvFavList.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        LinearItemDecoration decoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.margin_top_fav));


        rvFavList.setLayoutManager(manager);
        rvFavList.addItemDecoration(decoration);

        // Nested scrolling is off so this list does not dispatch nested scroll events to an
        // enclosing scroll parent.
        rvFavList.setNestedScrollingEnabled(false);
        rvFavList.setHasFixedSize(true);
    }

    @Override
    public void loading() {
    }

    public void loadMoreCompleted(boolean isSuccess) {
        smartRefreshLayout.finishLoadMore(isSuccess);
    }

    @Override
    public void showNoData() {
        // Each call adds the empty view to rlContainer at full parent size, with the no-data text
        // and the no-collect image, and then applies its margin against the container.
        noDataView.hideNoDataView();
        View view = noDataView.getView();

        TextView textView = view.findViewById(R.id.tvTip);
        textView.setText(mContext.getString(R.string.empty_view_not_data));

        ImageView ivTip = view.findViewById(R.id.ivTip);
        ivTip.setImageResource(R.drawable.ic_empty_view_no_collect);
        rlContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noDataView.setMargin(rlContainer);
    }

    @Override
    public void setData(List<SimpleProgramme> data) {
        // A null list is ignored and the current rows are kept. Any other list, empty included,
        // goes to the adapter.
        if (data == null) {
            return;
        }

        adapter.setData(data);
    }

    public void addData(List<SimpleProgramme> data) {
        // Unlike setData, this hides the empty-state view first and passes the list on without a
        // null check.
        noDataView.hideNoDataView();
        adapter.addData(data);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Without a listener the request is dropped and the footer is not finished here.
        if (loadMoreListener == null) { return;}
        loadMoreListener.loadMore();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The adapter is created in findView, so a listener passed here before then is dropped.
        if (adapter == null) { return;}
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void isHasMoreData(boolean isHasMoreData) {
        // Passing false stops onLoadMore calls, and passing true turns them back on.
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

}
