/*
 * Shows songs as a reorderable list for batch operations, with a slot for a bottom action bar and
 * an empty-state view. The constructor creates the no-data view and the adapter, then attaches an
 * ItemTouchHelper so rows can be dragged. setData hands the programmes to that adapter. Drags
 * between rows of different view types are refused, and each moved pair records its swapped
 * positions in its item view tags. Callers supply the delete listener and the bottom bar after
 * construction.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.ytjojo.shadowlayout.ShadowLayout;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.drag_recyclerview.SimpleItemTouchHelperCallback;
import com.talderex.radio.ui.programme.SongListBatchOperateAdapter;

import java.util.List;

/**
 * @description: 歌曲批量操作列表
 */
public class SongListBatchOperateView extends BaseView<List<SimpleProgramme>> {

    private RelativeLayout rlContainer;
    private RecyclerView rvList;
    /**
     * Created in the constructor, so it is set before any caller can reach it.
     */
    public SongListBatchOperateAdapter adapter;
    private FrameLayout flBottomView;

    /***
     * 阴影组件
     */
    private ShadowLayout shadowLayout;

    /**
     * Created in the constructor and filled and shown by showNoData.
     */
    public BaseNoDataView noDataView;
    private EmptyEntity emptyEntity;
    private ItemTouchHelper mItemTouchHelper;

    public SongListBatchOperateView(Context context, EmptyEntity emptyEntity) {
        super(context);

        noDataView = new BaseNoDataView(context);
        this.emptyEntity = emptyEntity;
        // initAdapter needs rvList, which findView sets, so it must run after the views have been
        // found.
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_select_song_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }


    @Override
    protected void findView(View view) {
        rlContainer = view.findViewById(R.id.rl_container);
        flBottomView = view.findViewById(R.id.fl_bottom);
        shadowLayout = view.findViewById(R.id.shadow_layout);
        rvList = view.findViewById(R.id.rv_list);

        shadowLayout.setVisibility(View.GONE);
    }

    private void initAdapter() {
        adapter = new SongListBatchOperateAdapter(mContext);
        rvList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on them.
        rvList.setHasFixedSize(true);

        SimpleItemTouchHelperCallback mCallback = new SimpleItemTouchHelperCallback(adapter) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                //不同Type不能交换位置
                if (source.getItemViewType() != target.getItemViewType()) {
                    // Returning false refuses the drop, so both rows keep their places.
                    return false;
                }

                // Before the base callback runs, each row's tag is set to the other row's adapter
                // position: swapping rows 2 and 5 leaves the row from 2 tagged 5 and the row from
                // 5 tagged 2.
                source.itemView.setTag(target.getAdapterPosition());
                target.itemView.setTag(source.getAdapterPosition());
                return super.onMove(recyclerView, source, target);
            }

        };
        // ItemTouchHelper turns touch gestures into drag events and passes them to the callback
        // above.
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        //为RecyclerView绑定ItemTouchHelper
        mItemTouchHelper.attachToRecyclerView(rvList);
    }


    @Override
    public void setData(List<SimpleProgramme> datas) {
        adapter.setData(datas);
    }

    /**
     * 显示没有数据的组件（即没有收藏）
     */
    @Override
    public void showNoData() {
        // The no-data view is hidden first, then its tip text and icon are filled in before it is
        // added to the container.
        noDataView.hideNoDataView();
        View view = noDataView.getView();
        TextView tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText(mContext.getString(R.string.empty_view_not_select_song));
        ImageView ivTip = view.findViewById(R.id.ivTip);
        ivTip.setImageResource(R.drawable.ic_empty_view_no_collect);
        // The two -1 values are MATCH_PARENT for width and height, so the empty view fills the
        // container; each call adds it again.
        rlContainer.addView(view, -1, -1);
        noDataView.setMargin(rlContainer);
    }

    @Override
    public void loading() {

    }

    public void setOnItemDelListener(SongListBatchOperateAdapter.ItemDelListener itemDelListener) {
        // The adapter is created in the constructor, so this guard matters only if the public
        // field is cleared later.
        if (adapter == null) return;
        adapter.setItemDelListener(itemDelListener);
    }

    /**
     * 设置底部View
     */
    public void setBottomView(View bottomView) {
        // Each call adds another child to the bottom frame and removes none of the earlier ones.
        flBottomView.addView(bottomView);
    }
}
