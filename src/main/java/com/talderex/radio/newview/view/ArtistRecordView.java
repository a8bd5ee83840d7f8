/*
 * Shows an artist's albums in a two-column vertical grid backed by an ArtistAlbumAdapter. findView
 * builds the adapter, grid layout manager, spacing decoration and footer, and turns off refresh
 * and load-more on the SmartRefreshLayout. setData replaces the list and addData appends a further
 * page. The listener setters forward to the adapter and do nothing before findView has created it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.Albums;
import com.talderex.radio.apimodel.artist.AlbumAndSongList;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.ArtistAlbumAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ArtistRecordView extends BaseView<AlbumAndSongList> {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView rvRecord;
    /**
     * One column count is shared by the layout manager and the decoration, so spacing lines up
     * with the columns.
     */
    private final int spanCount = 2;
    private ArtistAlbumAdapter artistAlbumAdapter;
    private LoadMoreListener loadMoreListener;

    public ArtistRecordView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        rvRecord = (RecyclerView) view.findViewById(R.id.rv_fav_album);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        // Pull-to-refresh and load-more gestures are all off, so paging happens only through
        // addData.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        artistAlbumAdapter = new ArtistAlbumAdapter(mContext);
        rvRecord.setAdapter(artistAlbumAdapter);
        SmartGridLayoutManager smartGridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        smartGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Item spacing and top margin come from dimension resources, truncated to int pixels.
        GridItemDecoration gridItemDecoration = new GridItemDecoration((int) mContext.getResources()
                .getDimension(R.dimen.space_list_item), spanCount, RecyclerView.VERTICAL);
        gridItemDecoration.setTopMargin((int) mContext.getResources().getDimension(R.dimen.margin_list_title));
        rvRecord.setLayoutManager(smartGridLayoutManager);
        rvRecord.addItemDecoration(gridItemDecoration);
        // Runs after the adapter is attached, since the footer helper takes both the list and its
        // adapter.
        SpaceFooterHelper.setFooter(rvRecord, artistAlbumAdapter);
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_artist_album;
    }

    @Override
    public void setData(AlbumAndSongList songList) {
        // A null list, or one whose albums are null, leaves the current adapter contents
        // unchanged.
        if (songList == null || songList.albums == null) {
            return;
        }
        artistAlbumAdapter.setData(songList.albums);
    }

    /**
     * Appends another page of albums; null input is ignored, as in setData.
     */
    public void addData(Albums albums) {
        if (albums == null || albums.albums == null) {
            return;
        }
        artistAlbumAdapter.addData(albums.albums);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (artistAlbumAdapter == null) {
            return;
        }
        artistAlbumAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        if (artistAlbumAdapter == null) {
            return;
        }
        artistAlbumAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    public ArtistAlbumAdapter getArtistAlbumAdapter() {
        return artistAlbumAdapter;
    }

    /**
     * Drops the context and root view references when the view is finished.
     */
    public void onDestroy() {
        mContext = null;
        mView = null;
    }
}
