/*
 * Builds the song-list plaza screen: a two-column grid of programmes under a bold title, a
 * hottest/newest sort toggle, and a row of tag chips held in a MaxLinesFlowLayout. Callers fill
 * the first page with setData, append later pages with addData, and switch the footer's load-more
 * on or off with isHasMoreData. Each load-more gesture goes to the registered LoadMoreListener and
 * is ended with loadMoreCompleted. setTagData rebuilds the chips, chip clicks go to the
 * OnTagClickListener, and setTagChecked moves the highlight, with checkedTag holding the chip
 * currently drawn as selected.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.SongListPlazaAdapter;
import com.talderex.radio.newview.view.slideUp.MaxLinesFlowLayout;
import com.talderex.radio.utils.UIUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class SongListPlazaView extends BaseView<List<SimpleProgramme>> implements OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout rlBackArrow;
    private TextView tvNewest;
    private TextView tvHottist, tvTitle;
    /**
     * Column count used by both the grid layout manager and the item decoration, so the spacing
     * matches the number of columns.
     */
    private final int spanCount = 2;
    private MaxLinesFlowLayout flowLayout;
    /**
     * Line limit passed to the flow layout each time a chip is added.
     */
    private int maxLine = 2;
    private LoadMoreListener loadMoreListener;
    private SongListPlazaAdapter adapter;
    /**
     * Chip text currently drawn as selected; each rebuild in produceFlowLayout resets it to the
     * first chip.
     */
    private TextView checkedTag;
    private OnTagClickListener onTagClickListener;

    public SongListPlazaView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.song_list_plaza_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        recyclerView = mView.findViewById(R.id.recyclerView);
        rlBackArrow = mView.findViewById(R.id.rl_back_arrow);
        tvNewest = mView.findViewById(R.id.tv_newest);
        tvHottist = mView.findViewById(R.id.tv_hottest);
        tvTitle = mView.findViewById(R.id.tvTitle);
        flowLayout = mView.findViewById(R.id.flow_layout);
        // Pull-down refresh is turned off, so the only gesture the refresh layout handles is
        // load-more at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        tvTitle.setText(mContext.getString(R.string.song_list_plaza));
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        adapter = new SongListPlazaAdapter(mContext);
        initListView();
    }

    private void initListView() {
        SmartGridLayoutManager manager = new SmartGridLayoutManager(mContext, spanCount);
        manager.setOrientation(RecyclerView.VERTICAL);
        // The spacing comes from a dimension resource, and spanCount is the same value given to
        // the layout manager.
        GridItemDecoration itemDecoration =
                new GridItemDecoration((int) mContext.getResources().getDimension(R.dimen.song_list_item_right_padding), spanCount, 1);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        SpaceFooterHelper.setFooter(recyclerView, adapter);
    }

    public void setTagData(List<SongListTag> songListTags) {
        produceFlowLayout(songListTags);
    }

    @Override
    public void setData(List<SimpleProgramme> simpleProgrammeList) {
        adapter.setData(simpleProgrammeList);
    }

    /**
     * Appends in place to the adapter's own list and redraws everything, so getData must return a
     * list that can be changed.
     */
    public void addData(List<SimpleProgramme> simpleProgrammeList) {
        adapter.getData().addAll(simpleProgrammeList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loading() {

    }

    /**
     * Shows or hides the load-more footer; once it is disabled, onLoadMore is no longer triggered
     * until this is called with true.
     */
    public void isHasMoreData(boolean hasMoreData) {
        if (hasMoreData) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Ends the footer's loading state after a load-more request, passing whether the page arrived.
     */
    public void loadMoreCompleted(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    /**
     * If the id matches the hottest tab, that tab gets the title color and bold text while newest
     * is grayed. Any other id does the reverse.
     */
    public void titleChange(int id) {
        if (id == tvHottist.getId()) {
            tvHottist.setTextColor(mContext.getResources().getColor(R.color.color_large_title));
            tvHottist.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvNewest.setTextColor(mContext.getResources().getColor(R.color.gray));
            tvNewest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            tvHottist.setTextColor(mContext.getResources().getColor(R.color.gray));
            tvHottist.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvNewest.setTextColor(mContext.getResources().getColor(R.color.color_large_title));
            tvNewest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Back, newest and hottest share one listener, so the listener must tell them apart by view
     * id, the same ids titleChange compares.
     */
    public void setClickListener(View.OnClickListener listener) {
        rlBackArrow.setOnClickListener(listener);
        tvNewest.setOnClickListener(listener);
        tvHottist.setOnClickListener(listener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more gestures that arrive before a listener is set are dropped.
        if (this.loadMoreListener == null) return;
        loadMoreListener.loadMore();
    }

    // 动态展示布局
    private void produceFlowLayout(List<SongListTag> songListTags) {
        // Old chips are cleared first, so calling setTagData again replaces the row instead of
        // appending to it.
        flowLayout.removeAllViews();
        for (int i = 0; i < songListTags.size(); i++) {
            View child = LayoutInflater.from(mContext).inflate(R.layout.songlist_plaza_tag_item_view, flowLayout, false);
            TextView tvTag = child.findViewById(R.id.tv_tag);
            // The first tag starts out selected: black background, white text, and recorded as
            // checkedTag.
            if (i == 0) {
                tvTag.setBackgroundResource(R.drawable.shape_black_50);
                tvTag.setTextColor(Color.WHITE);
                checkedTag = tvTag;
            } else if (i == 1) { // 标签为More 索引为1
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.song_list_tag_more);
                /// 这一步必须要做,否则不会显示. 设置默认图片的大小为图标的最小需要大小
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvTag.setCompoundDrawables(null, null, drawable, null);
                tvTag.setCompoundDrawablePadding((int) mContext.getResources().getDimension(R.dimen.margin_5));
            }
            tvTag.setText(songListTags.get(i).name);
            // Each chip carries its SongListTag, so a click handler can read the tag back from the
            // clicked view.
            child.setTag(songListTags.get(i));
            flowLayout.addView(child); //动态的添加View
            flowLayout.setMaxHighSize(maxLine);
            flowLayout.setExchangePosition(1, 2);
            // The click listener is captured when the chips are built, so a listener set after
            // setTagData does not reach chips that already exist.
            if (onTagClickListener != null) {
                child.setOnClickListener(v -> onTagClickListener.onTagClick(v, tvTag));
            }
        }
    }

    /**
     * 设置标签Item 被点击的颜色为checked
     */
    public void setTagChecked(View v, TextView tvTag, SongListTag songListTag) {
        // A tag whose id is "-2" opens the hot-tag screen instead of changing the selection.
        if (songListTag.id.equals("-2")) { // more
            UIUtils.startHotTagActivity(mContext);
        } else {
            // The chip selected before is returned to the selector background and title color
            // before the clicked chip is painted black with white text.
            if (checkedTag != null) {  // 先把已经被选中过的置背景为灰色
                checkedTag.setBackgroundResource(R.drawable.bg_label_selector);
                checkedTag.setTextColor(mContext.getResources().getColor(R.color.color_large_title));
                checkedTag = tvTag;
            }
            tvTag.setBackgroundResource(R.drawable.shape_black_50);
            tvTag.setTextColor(Color.WHITE);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * 点击标签的点击事件
     */
    public interface OnTagClickListener {
        void onTagClick(View view, TextView tvTag);
    }
}
