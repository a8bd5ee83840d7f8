/*
 * A song list panel that shows OfflineSong items in a vertical recycler list, wrapped in a
 * slide-up panel anchored at the bottom. The constructor creates the adapter and layout manager.
 * findView binds the widgets and builds the SlideUp around the top layout. setData then attaches
 * both to the list. Clicks, deletions and the highlighted position are passed through to the
 * adapter, so findView must run before the delete-all and close listener setters.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.view.adapter.TempSongListAdapter;
import com.talderex.radio.newview.view.slideUp.SlideUp;
import com.talderex.radio.newview.view.slideUp.SlideUpBuilder;
import com.talderex.radio.utils.MiscUtils;

import java.util.List;

public class TempSongListView extends BaseView<List<OfflineSong>> {

    private TempSongListAdapter adapter;
    public SmartLinearLayoutManager linearLayoutManager;
    public SlideUp slideUp;
    public SlideUpBuilder slideUpBuilder;

    private ErebusRecyclerView rvList;
    private ImageView delAll;
    private RelativeLayout rlTop;
    /**
     * Number of items left above the target when scrolling. With 2, a target of 10 puts item 8 at
     * the top.
     */
    private int scrollHeight = 2;
    private LinearLayoutManager layoutManager;
    private TextView tvClose;

    public TempSongListView(Context context) {
        super(context);
        adapter = new TempSongListAdapter(context);
        linearLayoutManager = new SmartLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_temp_song_list;
    }

    @Override
    protected void findView(View view) {
        rlTop = view.findViewById(R.id.rl_top);
        rvList = view.findViewById(R.id.rv_list);
        delAll = view.findViewById(R.id.del_all);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        // Top padding equals the status bar height, so the content starts below the status bar.
        rlTop.setPadding(0,MiscUtils.getStatusBarHeight(),0,0);
        // The panel starts shown and slides from the bottom. Its touchable area is given in dp.
        slideUpBuilder = new SlideUpBuilder(rlTop)
                .withStartState(SlideUp.State.SHOWED)
                .withStartGravity(Gravity.BOTTOM)
                .withTouchableAreaDp(1000);
        slideUp = slideUpBuilder.build();
        rvList.setVgContainer(rlTop);
    }

    public void setItemViewClickListener(TempSongListAdapter.ItemViewClickListener listener) {
        adapter.setItemViewClickListener(listener);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setDelAllClickListener(View.OnClickListener onClickListener) {
        delAll.setOnClickListener(onClickListener);
    }

    public void setTvCloseClickListener(View.OnClickListener onClickListener) {
        tvClose.setOnClickListener(onClickListener);
    }


    public void setCurrentPosition(int currentPosition) {
        adapter.setCurrentPosition(currentPosition);
        // While the view is on screen, only the highlight changes. The list is moved to the
        // current song only while it is hidden.
        if (getView().isShown()) {
            return;
        }
        scrollToPosition(currentPosition);
    }

    // Keeps a few items above the target visible instead of pinning it to the top
    public void scrollToPosition (int position) {
        int translatePosition = scrollHeight;
        // Positions 0 and 1 leave the scroll unchanged. Position 5 scrolls item 3 to the top,
        // shifted by the adapter's offset in pixels.
        if (position >= translatePosition) {
            linearLayoutManager.scrollToPositionWithOffset(position - translatePosition, adapter.offset);
        }
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(List<OfflineSong> data) {
        setAdapter(data);
    }

    /**
     * Every call re-attaches the same layout manager and adapter instances to the list.
     */
    private void setAdapter(List<OfflineSong> data) {
        adapter.setData(data);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(adapter);
    }

    /**
     * Removal and its list update are handled entirely by the adapter.
     */
    public void delSong(int position) {
        adapter.delSong(position);
    }

    public Songs.Song getItem(int position) {
        return adapter.getItem(position);
    }

    public TempSongListAdapter getAdapter() {
        return adapter;
    }
}
