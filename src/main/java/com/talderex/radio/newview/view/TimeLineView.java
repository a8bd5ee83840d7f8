/*
 * Shows a timeline list backed by TimeLineAdapter inside a SmartRefreshLayout with pull-to-refresh
 * disabled. setData stores the entity and installs the adapter with a space footer; addData then
 * appends later pages into that stored entity, so setData must run before any addData. Clicks on
 * inner items reach the caller through the adapter, and load-more goes to a caller-supplied
 * listener that ends the load with finishLoadMore.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.TimeLineMonthEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.TimeLineAdapter;
import com.talderex.radio.newview.view.adapter.TimeLineItemAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class TimeLineView extends BaseView<TimeLineMonthEntity> {
    private RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    private RelativeLayout rlBackArrow;
    private TextView tvTitle;

    public TimeLineAdapter timeLineAdapter = new TimeLineAdapter(mContext);
    /**
     * Entity from the last setData call; its result list accumulates every appended page and is
     * the list the adapter shows.
     */
    private TimeLineMonthEntity timeLineMonthEntity;

    public TimeLineView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("时间线");
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        final ErebusLinearLayoutManager manager = new ErebusLinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        final LinearItemDecoration decoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.margin_top_list));

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(decoration);
        // Fixed size tells RecyclerView that item changes do not resize the view itself, so it can
        // skip relaying out the whole list.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(TimeLineMonthEntity data) {
        this.timeLineMonthEntity = data;
        timeLineAdapter.setData(data.result);
        recyclerView.setAdapter(timeLineAdapter);
        // This call passes an extra 0 to SpaceFooterHelper, unlike addData, which uses the
        // two-argument form.
        SpaceFooterHelper.setFooter(recyclerView, timeLineAdapter, 0);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // Only pull-to-refresh is turned off here; load-more is not changed.
        refreshLayout.setEnableRefresh(false);
    }

    public void addData(TimeLineMonthEntity data) {
        // Appends into the stored entity's list and hands that same list back to the adapter;
        // setData must have run first, since the stored entity is dereferenced here.
        timeLineMonthEntity.result.addAll(data.result);

        timeLineAdapter.setData(timeLineMonthEntity.result);
        SpaceFooterHelper.setFooter(recyclerView, timeLineAdapter);
        timeLineAdapter.notifyDataSetChanged();
    }

    public void setInnerItemClickListener(TimeLineItemAdapter.InnerAdapterItemClickListener innerItemClickListener) {
        timeLineAdapter.setTimeLineItemClickListener(innerItemClickListener);
    }

    public void setRefreshLayoutLoadMoreListener(OnLoadMoreListener listener) {
        refreshLayout.setOnLoadMoreListener(listener);
    }

    public void finishLoadMore() {
        // Ends the load-more state without passing a success flag.
        refreshLayout.finishLoadMore();
    }

    public void setRlBackArrowClickListener(View.OnClickListener onClickListener) {
        rlBackArrow.setOnClickListener(onClickListener);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.view_time_line;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
