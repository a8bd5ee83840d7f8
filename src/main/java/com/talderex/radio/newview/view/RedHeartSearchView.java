/*
 * Lists OfflineSong search results in a red-heart playback adapter and shows a search-specific
 * empty view when there are none. The constructor creates the no-data view and the adapter.
 * setData either shows or hides the empty view, then always hands the list to the adapter and sets
 * up the footer.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.ui.programme.SharedSongListAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class RedHeartSearchView extends BaseView<List<OfflineSong>> {

    private FrameLayout flContainer;
    private RecyclerView rvList;

    public SharedSongListAdapter adapter;
    public BaseNoDataView noDataView;

    public RedHeartSearchView(Context context) {
        super(context);
        noDataView = new BaseNoDataView(context);
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_red_heart_search;
    }

    @Override
    protected void findView(View self) {
        flContainer = (FrameLayout) self.findViewById(R.id.fl_container);
        rvList = (RecyclerView) self.findViewById(R.id.rv_list);
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    private void initAdapter() {
        // The adapter gets the red-heart playback list type, and -1 is passed through unchanged.
        adapter =  new SharedSongListAdapter(mContext, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART);
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(layoutManager);
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(true);
    }

    @Override
    public void showNoData() {
        noDataView.hideNoDataView();
        // Turns the generic no-data view into a no-results message: new text, 60 dp of top
        // padding, and the icon and action button hidden.
        View view = noDataView.getView();
        TextView tvTip = (TextView) view.findViewById(R.id.tvTip);
        tvTip.setText(mContext.getString(R.string.empty_view_not_search_result));
        tvTip.setPadding(0, DensityUtil.dp2px(60), 0, 0);
        view.findViewById(R.id.ivTip).setVisibility(View.GONE);
        view.findViewById(R.id.shadow_action_view).setVisibility(View.GONE);
        // The view is attached to the container at match-parent size (-1, -1).
        flContainer.addView(view, -1, -1);
        noDataView.setMargin(flContainer);
    }

    @Override
    public void setData(List<OfflineSong> songs) {
        // A null list and an empty list both count as no results.
        if (songs == null || songs.size() == 0) {
            showNoData();
        } else {
            noDataView.hideNoDataView();
        }
        // Runs in both branches, so a null or empty list still reaches the adapter.
        adapter.setData(songs);
        SpaceFooterHelper.setFooter(rvList, adapter);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        // Returns without effect while the adapter is null; otherwise the listener goes to the
        // adapter.
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(listener);
    }
}
