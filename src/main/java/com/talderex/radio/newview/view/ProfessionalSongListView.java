/*
 * Shows a Programme's songs in a vertical RecyclerView that works inside the slide-up song list
 * panel. The constructor creates the adapter, so item click listeners can be attached before any
 * data arrives. findView configures the recycler. setData then hands the songs to the adapter,
 * attaches it, adds a footer through SpaceFooterHelper and refreshes the list.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.ui.programme.NewSongListDetailAdapter;

public class ProfessionalSongListView extends BaseView<Programme> {
    private int type;
    private SlideErebusRecyclerView recyclerView;
    public NewSongListDetailAdapter adapter;

    public ProfessionalSongListView(Context context, int programmeType) {
        super(context);
        // Builds the adapter with -1 and the programme type.
        adapter = new NewSongListDetailAdapter(context,  - 1, programmeType);
    }

    @Override
    protected void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Nested scrolling is turned off on the recycler.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

    }

    @Override
    public void showNoData() {
    }

    @Override
    public void loading() {
    }

    @Override
    public void setData(Programme entity) {
        // entity and entity.songs must be non-null, and findView must already have assigned
        // recyclerView.
        adapter.setData(entity.songs);
        recyclerView.setAdapter(adapter);
        // The footer is set up after the adapter is attached to the recycler.
        SpaceFooterHelper.setFooter(recyclerView, adapter);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void setVgContainer(ViewGroup container) {
        // Needs recyclerView, which only findView assigns.
        recyclerView.setVgContainer(container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_profrssional_song_list_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
