/*
 * Lists the user's banned songs in an endless list, fetching 30 at a time, and lets each one be
 * unbanned. The base fragment calls getLatestData for the first page and getOldData for each
 * further page, then onLoadComplete. That method decides from total and loadCount whether more
 * pages may load, updates the header count, and registers the loaded songs as a playback source. A
 * row's delete goes through delItem to UnBanTask; only after the server call succeeds is the song
 * reported as unbanned and removed from the list.
 */
package com.talderex.radio.ui.fragment.bansongs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BanSongs;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

public class MyBanSongsFragment extends EndlessListBaseFragment<Songs.Song> implements PanelListener, View.OnClickListener, ListDataOperatorInterface, MyBanSongsAdapter.ItemDelListener {

    private String TAG = getClass().getName();

    /**
     * Argument key read in bindView to decide whether the action bar shows.
     */
    public static final String HAS_ACTIONBAR = "has_actionbar";

    private UnBanTask unBanTask;
    /**
     * Server-reported count of banned songs, refreshed on every page fetch.
     */
    private int total;


    /**
     * Count of fetches since the view was bound or refreshed. It is reset in bindView and on refresh
     * and gives the next page's offset.
     */
    private int loadCount = 0;

    public static MyBanSongsFragment newInstance(boolean hasActionBar) {
        MyBanSongsFragment myBanSongsFragment = new MyBanSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(HAS_ACTIONBAR, hasActionBar);
        myBanSongsFragment.setArguments(bundle);
        return myBanSongsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, and this fragment becomes both its delete listener and its
        // data source before any view is bound.
        adapter = new MyBanSongsAdapter(getActivity());
        ((MyBanSongsAdapter) adapter).setItemDelListener(this);
        setListDataOperatorInterface(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        StaticsUtils.recordEvent(getContext(), "My_no_listen_view");
    }

    @Override
    protected void bindView() {
        super.bindView();
        loadCount = 0;

        // The action bar is made visible first and then overridden by the argument. Without
        // arguments it stays visible.
        actionBar.setVisibility(View.VISIBLE);
        layoutFloatingHeader.setVisibility(View.VISIBLE);
        layoutFloatingHeader.hideBottomLine();

        tvTitle.setText(getString(R.string.my_ban));
        rlBack.setOnClickListener(this);
        if (getArguments() != null) {
            boolean hasActionbar = getArguments().getBoolean(HAS_ACTIONBAR);
            if (hasActionbar) {
                actionBar.setVisibility(View.VISIBLE);
            } else {
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last started unban request with interruption allowed and drops the
        // reference. Earlier requests are not tracked here.
        if (unBanTask != null) {
            unBanTask.cancel(true);
            unBanTask = null;
        }
    }

    /**
     * Only the latest unban request is kept. Starting another lets the previous one finish.
     */
    public void startUnBanTask(String sid) {
        unBanTask = new UnBanTask(sid);
        unBanTask.execute();
    }

    @Override
    public void delItem(String sid) {
        this.startUnBanTask(sid);
    }

    private void removeFromAdapter(String sid) {
        List<Songs.Song> songs = adapter.getAllItems();
        // Only the first song with a matching sid is removed. Stopping right after removal keeps
        // the for-each loop from stepping over a list it has just changed, which would throw for
        // the standard java.util lists.
        for (Songs.Song song : songs) {
            if (song.sid.equals(sid)) {
                songs.remove(song);
                ((MyBanSongsAdapter)adapter).delAfter();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlBack) {
            getActivity().finish();
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        // While the panel is expanded, a layer covers the list. Tapping it hides the layer and
        // posts an event asking for the sliding fragment to close.
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public List getLatestData(int position) throws IOException, ApiError {
        // Always fetches from offset 0, so a refresh starts over. Setting loadCount to 1 makes the
        // next getOldData start at 30.
        BanSongs banSongs = FMApp.getFMApp().getFmApi().getBanSongs(0, 30, FMApp.getFMApp().getQualityManager().getOnlineKbps());
        total = banSongs.total;
        loadCount = 1;

        LogUtils.e(TAG, "getLatestData()->" + banSongs.total);

        return banSongs.songs;
    }

    @Override
    public List getOldData(int position) throws IOException, ApiError {
        // The offset is the number of pages fetched so far times 30: after the first page it is
        // 30, and after the second it is 60.
        int start = loadCount * 30;
        BanSongs banSongs = FMApp.getFMApp().getFmApi().getBanSongs(start, 30, FMApp.getFMApp().getQualityManager().getOnlineKbps());
        total = banSongs.total;
        loadCount++;
        LogUtils.e(TAG, "getOldData()->" + banSongs.total);

        return banSongs.songs;
    }

    @Override
    public List getInitData() throws IOException, ApiError {
        // No cached first data is offered, so the first content comes from the network fetches.
        return null;
    }

    @Override
    protected void onLoadComplete() {
        int count = loadCount * 30;
        // More pages load automatically only while both the rows shown and the pages fetched times
        // 30 are below total. For example, with total 45: after one page, 30 < 45, so AUTO; after
        // two, 60 ≥ 45, so NONE, and the spacing footer is added.
        if (adapter.getCount() < total && count < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
            SpaceFooterHelper.setFooter(listView);
        }
        listView.showFooterEmpty();

        // With no banned songs the count header is hidden. Otherwise it shows total, not the
        // number of rows loaded.
        if (total <= 0) {
            layoutFloatingHeader.setVisibility(View.INVISIBLE);
        } else {
            layoutFloatingHeader.setTipText(getString(R.string.count_song, total));
        }

        List<Songs.Song> songs = adapter.getAllItems();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Every load hands the full current list to the play source manager under the
        // unban-history playlist type, so playback can use the loaded songs. An empty list is
        // skipped.
        PlaySourceManager.Companion.getInstance().put(songs, MediaPlaybackService.PLAYBACKLIST_TYPE_MY_UNBAN_HISTORY);
    }

    private class UnBanTask extends SafeAsyncTask<Void> {
        private String sid;

        public UnBanTask(String sid) {
            this.sid = sid;
        }

        @Override
        public Void call() throws Exception {
            // Runs the server call. Any exception it throws ends in onException, which shows a
            // failure toast, and the row stays.
            FMApp.getFMApp().getFmApi().unBanSong(sid);
            return null;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            Toaster.show("移除歌曲失败");
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            // Only after a successful call is the song reported as unbanned through ServiceUtils
            // and then removed from the list shown.
            ServiceUtils.unBan(sid);
            removeFromAdapter(sid);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }
}
