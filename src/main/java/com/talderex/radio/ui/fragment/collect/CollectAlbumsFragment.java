/*
 * Shows the user's collected albums in an endless list. getInitData supplies the list cached in a
 * file, getLatestData fetches the first page of 30 from the server and rewrites that cache, and
 * getOldData fetches the pages after it. loadCount counts the pages fetched and total holds the
 * server's album count; onLoadComplete compares both with the adapter size to decide whether more
 * pages load on scroll. A long press asks for confirmation, removes the album on the server inside
 * a progress task, and then restarts the initial load so the list reflects the change.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.album.Albums;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

@Deprecated
public class CollectAlbumsFragment extends EndlessListBaseFragment<AlbumItem>
        implements ListDataOperatorInterface<AlbumItem>, PlayIndicatorInterface {

    private String TAG = getClass().getName();
    /**
     * Pages fetched since the view was created; the next page starts at loadCount * 30.
     */
    private int loadCount;
    private FMApi newFMApi;
    /**
     * Album count reported by the latest server response, used for the paging decision and the
     * header text.
     */
    private int total;

    public static CollectAlbumsFragment newInstance() {
        return new CollectAlbumsFragment();
    }

    /**
     * The adapter, data operator and play indicator hooks are set here, before the base class
     * builds the view. Registering with the bus here is paired with unregistering in onDestroy, so
     * a destroyed fragment receives no events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CollectAlbumsAdapter(getActivity());
        newFMApi = FMApp.getFMApp().getFmApi();
        setListDataOperatorInterface(this);
        setPlayIndicatorInterface(this);
        FMBus.getInstance().register(this);
    }

    /**
     * A pause button click redraws the rows, so getView calls ServiceUtils.isPlaying again and
     * starts or stops the indicator animation. A click on the collection tab scrolls back to the
     * first row.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_PAUSE_BUTTON_CLICK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.eventId == FMBus.BUS_ID_MY_COLLECT_TAB_CLICK) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void updateState(boolean shouldReset){
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    /**
     * Paging restarts from zero each time the view is recreated, while the adapter created in
     * onCreate is kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();
        // A non-empty "emptyTip" argument replaces the default empty view with that text. With no
        // arguments the tip counts as empty and the shared no-collection view is used.
        String emptyTip;
        if (getArguments() != null) {
            emptyTip = getArguments().getString("emptyTip");
        } else {
            emptyTip = "";
        }
        if (!TextUtils.isEmpty(emptyTip)) {
            super.setEmptyText(emptyTip);
        } else {
            listView.setEmptyView(EmptyViewManager.getInstance(getActivity()).getNoCollect(listView));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                StaticsUtils.recordEvent(getActivity(), "MyCollectionAlbumSelected");
                final List<AlbumItem> allItems = adapter.getAllItems();
                if (allItems != null && position < allItems.size()) {
                    AlbumItem albumItem = allItems.get(position);
                    if (albumItem != null) {
                        String id = albumItem.id;
                        String ssid = albumItem.ssid;
                        if (id != null && ssid != null && !id.isEmpty() && !ssid.isEmpty()) {
                            // Nothing is opened for the selected album.
                        }
                    }
                }
            }
        });

        // Returning true consumes the long press, so the ordinary item click does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showConfirmDialog(position);
                return true;
            }
        });
    }

    /**
     * The position goes straight to adapter.getItem, with no header offset subtracted. Only the
     * positive button acts, and an album with no real id sends no request.
     */
    private void showConfirmDialog(final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.collect_album_cancel)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                            AlbumItem albumItem = adapter.getItem(position);
                            String realId = albumItem.getRealId();
                            if (realId == null || realId.isEmpty()) {
                                return;
                            }
                            new UnCollectAlbumTask(getActivity(), R.string.uncollecting_channel, realId).start();
                        }
                    }
                });
        builder.create()
                .show(getActivity());
    }

    @Override
    protected void updatePlayingIndicator(int position) {
        ((CollectAlbumsAdapter) adapter).setCheckedItem(position);
    }

    /**
     * Returns null when the cache is not to be read or the file holds no albums. Otherwise the
     * cached albums are shown before any network load.
     */
    @Override
    public List<AlbumItem> getInitData() throws IOException, ApiError {

        if (shouldLoadFromFile) {
            final List<AlbumItem> albums = FileUtils.getFavAlbumFromFile(getActivity());
            if (albums != null) {
                return albums;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Always requests offset 0 with 30 items, whatever pageSize is. It marks one page as loaded
     * and saves that page to the cache file, so the cache holds only the first page.
     */
    @Override
    public List<AlbumItem> getLatestData(int pageSize) throws IOException, ApiError {
        Albums albums = newFMApi.getCollectAlbums(0, 30);
        total = albums.total;
        loadCount = 1;
        FileUtils.saveFavAlbum(getActivity(), albums.albums);
        return albums.albums;
    }

    /**
     * The offset grows by 30 per call: after the first page loadCount is 1, so this asks for items
     * from 30, then from 60, and so on.
     */
    @Override
    public List<AlbumItem> getOldData(int pageSize) throws IOException, ApiError {
        int startPos = loadCount * 30;
        Albums albums = newFMApi.getCollectAlbums(startPos, 30);
        total = albums.total;
        loadCount++;
        return albums.albums;
    }

    /**
     * More pages load on scroll only while both the adapter size and loadCount * 30 stay below
     * total. With total 45, one page gives 30 for both and loading stays on; after a second page,
     * loadCount * 30 is 60 and loading turns off. The header shows the count when total is
     * positive, is hidden when total is zero, and is left unchanged for a negative value.
     */
    @Override
    protected void onLoadComplete() {
        int currentSize = loadCount * 30;
        if (adapter.getCount() < total && currentSize < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();

        if (total > 0) {
            layoutFloatingHeader.setVisibility(View.VISIBLE);
            layoutFloatingHeader.setTipText(getString(R.string.count_album, total));
        } else if (total == 0) {
            layoutFloatingHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns -1, so playback list changes never mark an album row.
     */
    @Override
    public int getPlayingIndexFromDataChange(int listType, int listId, String startId) {
        return -1;
    }

    /**
     * Runs the uncollect request under a progress dialog. onFinally restarts the initial load
     * whether the request succeeded or threw.
     */
    private class UnCollectAlbumTask extends ProgressDialogTask<Void> {

        private String albumId;

        public UnCollectAlbumTask(FragmentActivity activity, int loadId, String albumId) {
            super(activity, loadId);
            this.albumId = albumId;
        }

        @Override
        protected Void run() throws Exception {
            newFMApi.unCollectAlbums(albumId);
            return null;
        }


        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            startInitTask();
        }
    }

}
