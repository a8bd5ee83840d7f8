/*
 * Shows a paged list of ProgrammeCreation items in a RecyclerView inside a SmartRefreshLayout. The
 * list has a header row with two clickable rows and a count label. Pull-to-refresh is off and
 * load-more is on. onLoadMore forwards each request to the registered LoadMoreListener. The caller
 * then appends the next page with addData and ends the footer with loadMoreCompleted, while
 * setData replaces the whole list. isHasMoreData switches load-more on or off.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.view.adapter.UserMakeProgrammeListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class BatchOperationAddView extends BaseView<List<ProgrammeCreations.ProgrammeCreation>> implements OnLoadMoreListener {

    private RecyclerView rvFavList;

    /**
     * Set in findView during the super constructor. The field has no initializer, so that value
     * survives.
     */
    public UserMakeProgrammeListAdapter adapter;
    private TextView tvRedHeartCount;
    private RelativeLayout rlHeartMusic;
    private RelativeLayout rlMakeSongList;
    private SmartRefreshLayout smartRefreshLayout;
    private LoadMoreListener loadMoreListener;
    /**
     * Hides BaseView.noDataView and is created after super returns. showNoData is empty here, so
     * this panel is never added by this class.
     */
    public BaseNoDataView noDataView;

    public BatchOperationAddView(Context context) {
        super(context);
        noDataView = new BaseNoDataView(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_operate_add;
    }

    @Override
    protected void findView(View view) {
        rvFavList = view.findViewById(R.id.rv_fav_list);
        smartRefreshLayout = view.findViewById(R.id.srl_refresh);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // Static call, so it sets the default footer for SmartRefreshLayout process-wide, not only
        // for this instance.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context);
            }
        });
        adapter = new UserMakeProgrammeListAdapter(mContext);
        // getHeaderView also binds rlHeartMusic, rlMakeSongList and tvRedHeartCount, so those
        // fields are ready once the constructor returns.
        adapter.addHeaderView(getHeaderView());
        rvFavList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        // The gap between rows comes from the margin_top_fav dimension, converted to whole pixels.
        LinearItemDecoration itemDecoration = new LinearItemDecoration((int) mContext.getResources().getDimension(R.dimen.margin_top_fav));
        rvFavList.setLayoutManager(manager);
        rvFavList.addItemDecoration(itemDecoration);
        // Disabling nested scrolling lets the list scroll as a whole with its refresh layout.
        rvFavList.setNestedScrollingEnabled(false);
        rvFavList.setHasFixedSize(true);
    }

    public void loadMoreCompleted(boolean isHasMoreData) {
        // Ends the footer's loading state. The flag is passed to finishLoadMore unchanged.
        smartRefreshLayout.finishLoadMore(isHasMoreData);
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void setData(List<ProgrammeCreations.ProgrammeCreation> data) {
        // A null page leaves the current rows unchanged, as it does in addData.
        if (data == null) {
            return;
        }
        adapter.setData(data);
    }

    public void addData(List<ProgrammeCreations.ProgrammeCreation> data) {
        if (data == null) {
            return;
        }
        // Appends to the list the adapter returns, then redraws every row, not only the new ones.
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void setRedHeartSongsCount(int count) {
        // The count fills the placeholder in the list_count_music format string.
        String heartMusic = String.format(mContext.getResources().getString(R.string.list_count_music), new Object[]{count});
        tvRedHeartCount.setText(heartMusic);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more triggers before a listener is set are dropped, and the footer is not finished.
        if (loadMoreListener == null) {
            return;
        }
        loadMoreListener.loadMore();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void setOnClickListener(View.OnClickListener onClick) {
        // Both header rows share one listener, which can tell them apart by view id.
        rlHeartMusic.setOnClickListener(onClick);
        rlMakeSongList.setOnClickListener(onClick);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void isHasMoreData(boolean isNeedLoad) {
        // When false, the footer stops triggering onLoadMore until this is called with true.
        if (isNeedLoad) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    private View getHeaderView() {
        View header = LayoutInflater.from(mContext).inflate(R.layout.view_operate_add_header, null, false);
        // Inflated without a parent, so the RecyclerView params are set here: full width, height
        // wrapped to content.
        header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        rlHeartMusic = header.findViewById(R.id.rel_love_music);
        rlMakeSongList = header.findViewById(R.id.rel_make_songlist);
        tvRedHeartCount = (TextView) header.findViewById(R.id.tv_love_music_size);
        return header;
    }

    public void hideRedHeartLayout() {
        if (rlHeartMusic == null) {
            return;
        }
        rlHeartMusic.setVisibility(View.GONE);
    }

    @Override
    public void loading() {
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
