/*
 * Shows a list of OfflineSong entries to choose from, with a slot at the bottom for a view the
 * caller supplies and an empty-state view for when there are none. The song id list given to the
 * constructor goes to SelectSongsAdapter, and the shorter constructor supplies a new empty list
 * instead. The adapter is created in the constructor and attached to rvList, so rvList must
 * already have been found by findView by then.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.ui.programme.SelectSongsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectSongsView extends BaseView<List<OfflineSong >> {

    private RecyclerView rvList;
    private RelativeLayout rlContainer;
    private FrameLayout flBottomView;
    public SelectSongsAdapter adapter;
    public BaseNoDataView noDataView;
    private EmptyEntity emptyEntity;
    /**
     * Handed to SelectSongsAdapter as given.
     */
    private ArrayList<String> songIds;

    public SelectSongsView(Context context, EmptyEntity emptyEntity) {
        // Delegates with a new empty id list, so this path never gives the adapter a null list.
        this(context, new ArrayList<String>(), emptyEntity);
    }

    public SelectSongsView(Context context, ArrayList<String> songIds, EmptyEntity emptyEntity) {
        super(context);
        noDataView = new BaseNoDataView(context);
        this.emptyEntity = emptyEntity;
        this.songIds = songIds;

        // initAdapter uses rvList, which only findView sets, so the view must already be inflated
        // and found when this line runs.
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_select_songs;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View rootView) {
        rlContainer = rootView.findViewById(R.id.rl_container);
        flBottomView = rootView.findViewById(R.id.fl_bottom);
        rvList = rootView.findViewById(R.id.rv_list);
    }


    private void initAdapter() {
        adapter = new SelectSongsAdapter(mContext, songIds);
        rvList.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(manager);
        // Nested scrolling is off so this list does not dispatch nested scroll events to an
        // enclosing scroll parent.
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(true);

    }
    
    @Override
    public void loading() {
    }


    @Override
    public void showNoData() {
        // Each call adds the empty view to rlContainer at full parent size, with the
        // no-selected-song text and the no-collect image, and then applies its margin against the
        // container.
        noDataView.hideNoDataView();
        View view = noDataView.getView();

        TextView textView = view.findViewById(R.id.tvTip);
        textView.setText(mContext.getString(R.string.empty_view_not_select_song));

        ImageView ivTip = view.findViewById(R.id.ivTip);
        ivTip.setImageResource(R.drawable.ic_empty_view_no_collect);
        rlContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noDataView.setMargin(rlContainer);
    }

    @Override
    public void setData(List<OfflineSong> data) {
        // There is no null check here, so the list goes to the adapter as is.
        adapter.setData(data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Before the adapter exists, a listener passed here is dropped.
        if (adapter == null) { return;}
        adapter.setOnItemClickListener(onItemClickListener);

    }

    public void setBottomView(View bottomview) {
        // Each call adds another child to the bottom frame, and earlier bottom views stay in
        // place.
        flBottomView.addView(bottomview);
    }
}
