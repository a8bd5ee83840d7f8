/*
 * Lists the songs passed to setData in a vertical SmartRecyclerView, using one
 * NotFoundSongsAdapter that lives as long as this view.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.newview.view.adapter.NotFoundSongsAdapter;

import java.util.List;

public class NotFoundSongsView extends BaseView<List<Songs.Song>> {

    private SmartRecyclerView rvNotFoundSongs;
    /**
     * Built with no data when the view is constructed; setData replaces its contents through
     * setNewData instead of creating a new adapter.
     */
    private NotFoundSongsAdapter adapter = new NotFoundSongsAdapter(null);

    public NotFoundSongsView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        rvNotFoundSongs = view.findViewById(R.id.rv_not_found_songs);
        rvNotFoundSongs.setScrollEnable(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvNotFoundSongs.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setData(List<Songs.Song> list) {
        adapter.setNewData(list);
        // Runs on every setData call with the same adapter instance, and needs rvNotFoundSongs to
        // have been set by findView first.
        rvNotFoundSongs.setAdapter(adapter);
    }

    @Override
    public void loading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_not_found_songs;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
