/*
 * Shows a vertical list of month sections, each with a title and a nested two-column grid of
 * programmes driven by its own TimeLineItemAdapter. Every bind builds a fresh inner adapter and
 * hands it two things: the click listener set through setTimeLineItemClickListener, and the outer
 * position. An inner click therefore reports both indices. Each holder's grid is configured once,
 * when the holder is created.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.TimeLineMonthEntity;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.GridItemDecoration;
import com.talderex.radio.newview.view.SmartGridLayoutManager;

public class TimeLineAdapter extends SmartBaseAdapter<TimeLineMonthEntity.TimeLineMonth> {
    /**
     * Holds only the inner adapter created by the most recent bind. Each row keeps its own
     * instance through its RecyclerView.
     */
    private TimeLineItemAdapter timeLineItemAdapter;
    private int spanCount = 2;
    private TimeLineItemAdapter.InnerAdapterItemClickListener innerAdapterItemClickListener;

    public TimeLineAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int view_type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_line, null, false);
        return new TimeLineViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder viewHolder, int position) {
        final TimeLineViewHolder timeLineViewHolder = (TimeLineViewHolder) viewHolder;
        timeLineViewHolder.tvTitle.setText(data.get(position).name);

        // A new inner adapter is made per bind, so the listener must be set before rows are bound.
        // Changing it later does not reach adapters already created.
        timeLineItemAdapter = new TimeLineItemAdapter(context);
        timeLineItemAdapter.setInnerAdapterClickListener(innerAdapterItemClickListener);
        timeLineItemAdapter.setData(data.get(position).data, position); // 保证外层的position

        timeLineViewHolder.recyclerView.setAdapter(timeLineItemAdapter);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    /**
     * 初始化内层的RecyclerView
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        int spacing = (int) context.getResources().getDimension(R.dimen.space_channel_singer_item);
        GridItemDecoration itemDecoration = new GridItemDecoration(spacing,
                spanCount, 1);
        SmartGridLayoutManager layoutManager = new SmartGridLayoutManager(context, spanCount);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Disabling nested scrolling leaves scroll handling to the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 31 off-screen inner items ready instead of rebinding them.
        recyclerView.setItemViewCacheSize(3 * 10 + 1);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setTimeLineItemClickListener(TimeLineItemAdapter.InnerAdapterItemClickListener adapterItemClickListener) {
        this.innerAdapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position makes every row its own view type. RecyclerView then reuses a
        // holder only for that same position, and holders are never shared between positions.
        return position;
    }

    class TimeLineViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDivide;
        private RecyclerView recyclerView;

        public TimeLineViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setTypeface(TextFontsUtils.getFontBold());
            tvDivide = itemView.findViewById(R.id.tv_divide_year);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            // Runs once per holder, so the item decoration is added only once per grid even though
            // the grid's adapter is replaced on each bind.
            initRecyclerView(recyclerView);
        }
    }

}
