/*
 * Shows the detail page for one song-list tag: a vertical list of song lists whose first row is an
 * inflated header, a background cover image, and a head area that is repositioned on every scroll.
 * findView wires the list, adapter, header and scroll listener, and places the action bar below
 * the status bar. setData fills the first page and picks the cover, and addData appends later
 * pages. Load-more gestures go to the LoadMoreListener and are ended with loadMoreCompleted.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.view.adapter.SongListTagDetailAdapter;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SongListTagDetailView extends BaseView<EditorDetailEntity> implements OnLoadMoreListener {
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private TextView tvTag;
    private RelativeLayout actionBar;
    private RelativeLayout rlHeadView;
    private RelativeLayout rlHead;
    private SongListTag tag;
    private ImageView ivTagBg;
    /**
     * Fraction of the screen width used as the head's starting height when headViewHeight is
     * computed.
     */
    private final float scale = 0.53f;
    /**
     * For example, with a screen width of 1080, a status bar of 72 and an action bar of 144: 1080
     * × 0.53 = 572.4, minus 216, minus 144, gives 212 after the int cast.
     */
    private int headViewHeight;
    private LoadMoreListener loadMoreListener;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvList;
    public SongListTagDetailAdapter adapter;

    public SongListTagDetailView(Context mContext, SongListTag tag) {
        super(mContext);
        this.tag = tag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_list_tag_detail_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        actionBar = mView.findViewById(R.id.action_bar);
        rlBack = mView.findViewById(R.id.rl_back_arrow);
        tvTitle = mView.findViewById(R.id.tvTitle);
        rlHead = mView.findViewById(R.id.rl_head);
        ivTagBg = mView.findViewById(R.id.iv_tag_bg);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        rvList = mView.findViewById(R.id.rv_list);
        // The layout manager and decoration are set before the adapter is attached, and the header
        // is added only after the adapter exists.
        initRecyclerView(rvList);
        adapter = new SongListTagDetailAdapter(mContext);
        rvList.setAdapter(adapter);
        adapter.addHeaderView(getHeadView((ViewGroup) mView));

        initViewParams();
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动时调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible child is looked up once and then cached; until a child exists,
                // scrolling does nothing.
                if (targetView == null) targetView = recyclerView.getChildAt(0);
                if (targetView == null) return;
                // Negated because getY falls below zero as the list moves up, so scrolling up
                // gives a positive offset.
                float currentY = -targetView.getY();
                scrollCover(currentY);
            }
        });
    }

    private View targetView;

    /**
     * actionBar 顶部留出状态栏高度，并计算头部的上滑距离
     */
    private void initViewParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        // Pushes the action bar down by the status bar height.
        layoutParams.topMargin = MiscUtils.getStatusBarHeight();
        float barHeight = MiscUtils.getStatusBarHeight() + mContext.getResources().getDimension(R.dimen.action_bar_height);
        headViewHeight = (int) (MiscUtils.getScreenWidth() * scale - barHeight - mContext.getResources().getDimension(R.dimen.action_bar_height));//上滑距离就是初始位置减去需要覆盖的高度
    }

    /**
     * 初始化Recyclerview
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        LinearItemDecoration itemDecoration = new LinearItemDecoration((int)
                mContext.getResources().getDimension(R.dimen.margin_top_list));
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 当列表上滑，线性布局跟随头部覆盖
     * offsetY = 0 还没有滑动，listview 显示第一项
     * offsetY = 正数， 滑动时，listview 向下滑动，视觉往上走
     * offsetY = 负数 ，滑动时，listview 往上滑动，视觉向下方运动
     */
    private void scrollCover(float offsetY) {
        // While offsetY is between 0 and -headViewHeight, rlHead moves up with the list. Outside
        // that range it is placed at headViewHeight.
        if (offsetY >= 0 && offsetY <= -headViewHeight)
            rlHead.setY(-offsetY);
        else rlHead.setY(headViewHeight);
    }

    /**
     * 获取添加到列表的HeadView
     *
     * @param viewGroup parent
     */
    private View getHeadView(ViewGroup viewGroup) {
        View child = LayoutInflater.from(mContext).inflate(R.layout.song_list_tag_detail_head_view, viewGroup, false);
        rlHeadView = child.findViewById(R.id.rl_head_view);
        tvTag = child.findViewById(R.id.tv_tag);
        return child;
    }

    @Override
    public void loading() {
    }

    @Override
    public void setData(EditorDetailEntity detailEntity) {
        // The cover is taken from the sixth result, or from the last one if there are fewer. For
        // example, size 3 uses index 2 and size 10 uses index 5; an empty result sets no image.
        adapter.setData(detailEntity.songLists.result);
        int size = detailEntity.songLists.result.size();
        if (size > 0)
            ImageUtils.displayImage(detailEntity.songLists.result.get(Math.min(5, size - 1)).covers.auto, ivTagBg);
    }

    public void loadMoreCompleted(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    public void isHasMoreData(boolean hasMoreData) {
        if (hasMoreData) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    public void addData(EditorDetailEntity detailEntity) {
        // A null entity or null songLists is ignored.
        if (detailEntity == null || detailEntity.songLists == null) return;
        adapter.getData().addAll(detailEntity.songLists.result);
        adapter.notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        rlBack.setOnClickListener(listener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (this.loadMoreListener == null) return;
        loadMoreListener.loadMore();
    }
}
