/*
 * Shows the song-list tag page. findView looks up the back arrow and the list, sets the title, and
 * gives the list a vertical LinearLayoutManager and a SongListHotTagAdapter. setData and both
 * listener setters use the fields that findView fills, so findView must run before any of them.
 */
package com.talderex.radio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.SongListTagClickListener;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.adapter.SongListHotTagAdapter;

import java.util.List;

/**
 * The song-list tag page: a back bar and the list of tag groups (hot tags first), each tag
 * clickable.
 */
public class SongListHotTagView extends BaseView<List<SongListTagEntity>> {

    private View rlBackArrow;
    private RecyclerView rvList;
    private SongListHotTagAdapter adapter;

    public SongListHotTagView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_song_list_hot_tag;
    }

    @Override
    protected void findView(View view) {
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.song_list_tag_title);
        rvList = view.findViewById(R.id.rv_list);
        adapter = new SongListHotTagAdapter(mContext);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        rvList.setAdapter(adapter);
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(List<SongListTagEntity> data) {
        adapter.setData(data);
        // This runs after adapter.setData, each time new data is set.
        SpaceFooterHelper.setFooter(rvList, adapter);
    }

    /** The back arrow's clicks (id rl_back_arrow). */
    public void setOnclickListener(View.OnClickListener onClickListener) {
        rlBackArrow.setOnClickListener(onClickListener);
    }

    public void setSongListTagClickListener(SongListTagClickListener listener) {
        // The adapter handles tag clicks and receives this listener.
        adapter.setTagClickLisnener(listener);
    }

    /**
     * Does nothing; this page has no loading state.
     */
    @Override
    public void loading() {
    }
}
