/*
 * Shows the signed-in user's liked ("red heart") songs and plays them online or from downloads.
 * onCreateView fills the list from the local song cache first, then runs a chain of tasks if
 * connected: GetRedHeartIdsTask, then CompareIdsTask, then GetRedHeartSongs, then
 * InsertOrUpdateTask, then InitTask reloading from the cache. Songs with status 0 are normal rows,
 * and other statuses form a collapsible section toggled by tapping a status 3 row. The expand
 * choice is stored in shared preferences. Bus events, playback callbacks and network changes keep
 * the list, its offline flags and the playing indicator current.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.apimodel.RedHeartBasics;
import com.talderex.radio.apimodel.RedHeartSongs;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.component.LayoutHeaderPlaySongList;
import com.talderex.radio.component.gelivabledialog.GelivableDialog;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheSearchHelper;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.BaseLoadingView;
import com.talderex.radio.newview.view.BaseNoDataView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class RedHeartFragment extends BasePlayFragment implements DownloaderManagerNew.OnDataUpdateListener,
        PanelListener, View.OnClickListener {

    /**
     * States passed to setLoadingEmptyView; each picks the progress bar visibility, tip text and
     * image of the empty view.
     */
    private static final int LOADING = 0;
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    /**
     * Most song ids sent in one server request; splitSongId cuts the missing ids into chunks of
     * this size.
     */
    private static final int MAX_SONG_LOAD_SIZE = 2000;

    private ListView lvSongs;
    private RedHeartAdapter redHeartAdapter;
    /**
     * Added to the list's parent and registered as the ListView empty view, so it shows only while
     * the adapter has no rows; setLoadingEmptyView changes its content.
     */
    private BaseNoDataView emptyView;
    private DownloaderManagerNew downloaderManagerNew;
    private NetworkManager networkManager;
    private GelivableDialog gelivableDialog;

    private View qqBanner;
    private RelativeLayout rlBanner;
    private ImageView ivCloseQQBanner;

    private String TAG = getClass().getName();

    // task
    private InitTask initTask;
    /**
     * References to the latest cache-read and cache-write tasks; starting a new one replaces the
     * reference, and onDestroy clears both.
     */
    private InsertOrUpdateTask insertOrUpdateTask;

    private LayoutHeaderPlaySongList layoutHeaderPlaySongList;

    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    /**
     * Overlay added to and removed from the list's parent by each task's onPreExecute and result
     * callbacks.
     */
    private BaseLoadingView loadingView;

    /**
     * True while the put-off section is shown; checkCanPlay reads it to decide whether a tapped
     * status 3 row collapses or expands that section.
     */
    private boolean isPutOffSongsExpanded = false;
    /**
     * Songs with a non-zero status from the last list build, kept so they can be appended again
     * when the section is expanded.
     */
    List<OfflineSong> putOffSongs;
    private Timer timer;
    /**
     * Only looked up when the action bar is shown, so it stays null otherwise and the panel
     * callbacks check for that.
     */
    private Button btnLayer;

    /**
     * iniComponent reads the flag through getArguments(), which this factory always sets, so
     * fragments should be created here rather than with the bare constructor.
     */
    public static RedHeartFragment newInstance(boolean isShowActionBar) {
        RedHeartFragment redHeartFragment = new RedHeartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_action_bar", isShowActionBar);
        redHeartFragment.setArguments(bundle);
        return redHeartFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; onEventMainThread receives bus events only
        // between the two.
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built first, then the list is filled from the local cache and the server is
        // asked afterwards; the cache rows show right away and the server path later rewrites the
        // cache and reloads.
        View view = inflater.inflate(R.layout.fragment_red_heart, container, false);
        iniComponent(view);
        iniWithCache();
        requestRedHeart();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StaticsUtils.recordEvent(getContext(), "My_redheart_songpage_view");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Applies like and unlike changes collected by RedHeartAddRemoveUtil while the page was
        // hidden, then resets it so the same changes are not applied again on the next visible
        // call. Each non-empty list triggers its own cache reload, so adds and removes together
        // reload twice.
        if (isVisibleToUser) {
            List<OfflineSong> redHeartSongsToBeAdd = RedHeartAddRemoveUtil.getRedHeartSongsToBeAdd();
            List<String> redHeartSongIdsToBeRemove = RedHeartAddRemoveUtil.getRedHeartSongIdsToBeRemove();
            LogUtils.e(TAG, "ADD:" + redHeartSongsToBeAdd);
            LogUtils.e(TAG, "REMOVE:" + redHeartSongIdsToBeRemove);
            addRedHeartSongs(redHeartSongsToBeAdd);
            removeRedHeartSongs(redHeartSongIdsToBeRemove);
            RedHeartAddRemoveUtil.reset();
        } else {
            // Hiding the page cancels the timer and drops the reference so a later visible call
            // starts clean.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    private boolean needShowRedHeartOfflineTipDialog() {
        return getActivity() != null
                && !SharedPreferenceUtils.getBoolean(getActivity(), "show_offline_tip", false)
                && redHeartAdapter.getCount() > 0 ? true : false;
    }

    private void saveOfflineTipDialogShowedState() {
        SharedPreferenceUtils.putBoolean(getActivity(), "show_offline_tip", true);
    }

    private void addRedHeartSongs(List<OfflineSong> redHeartSongs) {
        if (redHeartSongs == null || redHeartSongs.isEmpty()) {
            return;
        }
        // Songs not yet cached are inserted first so the like flag has a row to update;
        // iniWithCache then rebuilds the list from the cache.
        SongCacheHelper.insertMultiIfNotExist(redHeartSongs);
        for (OfflineSong song : redHeartSongs) {
            SongCacheHelper.updateLikeState(song.sid, true);
        }
        iniWithCache();
    }

    private void removeRedHeartSongs(List<String> redHeartSongIds) {
        if (redHeartSongIds == null || redHeartSongIds.isEmpty()) {
            return;
        }
        for (String sid : redHeartSongIds) {
            // Empty ids are skipped; the rest are marked unliked in the song cache, and the list
            // is rebuilt from the cache afterwards.
            if (!TextUtils.isEmpty(sid)) {
                SongCacheHelper.updateLikeState(sid, false);
            }
        }
        iniWithCache();
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE: // account change
                LogUtils.e(TAG, "onEventMainThread->BUS_ID_ACCOUNT_CHANGE");
                // Logged in means the server list is fetched again; logged out means the rows are
                // cleared and the empty view shows its no-red-heart state without any cache
                // reload.
                if (FMApp.getFMApp().getAccountManager().isLogin()) {
                    requestRedHeart();
                } else {
                    redHeartAdapter.clear();
                    setLoadingEmptyView(SUCCESS);
                    updateDataSet();
                }
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updateIndicator();
                break;
            case FMBus.BUS_ID_MAIN_TAB_CLICK: // scroll to top
                // Headers sit above the first song, so position 0 scrolls to the very top,
                // including the banner and search box.
                lvSongs.smoothScrollToPosition(0);
                break;
            case FMBus.BUS_ID_PLAY_ORDER_CHANGE: // play order change
                LogUtils.e(TAG, "onEventMainThread->BUS_ID_PLAY_ORDER_CHANGE");
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                // A finished download changes which rows count as offline, so the flags are
                // recomputed over every row.
                if (redHeartAdapter != null) {
                    matchOfflineState(redHeartAdapter.getAllItems());
                }
                break;
            case FMBus.BUS_ID_DELETE_SONG_NOTIFY:
                // A deleted song may have been a liked one, so the list is rebuilt from the cache.
                iniWithCache();
                break;
            case FMBus.BUS_ID_REFRESH_RED_HEART_FROM_SERVER:
                requestRedHeart();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPanelCollapsed() {
        // The layer only exists when the fragment shows its own action bar.
        if (null != btnLayer) {
            btnLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelExpanded() {
        if (null != btnLayer) {
            btnLayer.setVisibility(View.VISIBLE);
            // A new listener is set on each expand; tapping the layer hides it and asks, over the
            // bus, for the sliding panel to close.
            btnLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnLayer.setVisibility(View.GONE);
                    FMBus.getInstance().post(
                            new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
                }
            });
        }
    }

    private void iniComponent(View view) {
        rlActionBar = (RelativeLayout) view.findViewById(R.id.rlActionBar);
        // With the flag set, the fragment shows its own bar whose back arrow finishes the host
        // activity; otherwise the bar is hidden and btnLayer, rlBack and tvTitle stay null.
        if (getArguments().getBoolean("show_action_bar", false)) {
            btnLayer = (Button) view.findViewById(R.id.btnLayer);
            rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.my_red_heart_songs);

            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            rlActionBar.setVisibility(View.VISIBLE);
        } else {
            rlActionBar.setVisibility(View.GONE);
        }

        networkManager = FMApp.getFMApp().getNetworkManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        // Registers for download updates; onDestroy removes this listener again.
        downloaderManagerNew.addOnDataUpdateListener(this);
        lvSongs = (ListView) view.findViewById(R.id.lvSongs);
        emptyView = new BaseNoDataView(getContext());
        TextView loadingText = (TextView) emptyView.getView().findViewById(R.id.tvTip);
        loadingText.setText(getString(R.string.empty_view_loading_red_heart));
        loadingView = new BaseLoadingView(getContext());
        // The empty view has to be in the layout for ListView.setEmptyView to show it, so it is
        // added to the list's parent, which also sets its margins.
        lvSongs.setEmptyView(emptyView.getView());

        ((ViewGroup) (lvSongs.getParent())).addView(emptyView.getView());
        emptyView.setMargin(((ViewGroup) (lvSongs.getParent())));

        // The banner is added before the search view and the play header, so when present it is
        // the first of three header views.
        if (ConfigParamsUtils.getInstance().getDisplayQQMusic()) {
            showQQBanner();
        }
        // Both headers are added as not selectable; taps on them still reach onItemClick with
        // positions below the header count, which the click listener ignores.
        lvSongs.addHeaderView(getSearchView(), null, false);
        lvSongs.addHeaderView(getHeaderView(), null, false);

        // The adapter is tagged with the red heart playback list type, the same value
        // updateIndicator and getPlayIndicatorIndex compare against.
        redHeartAdapter = new RedHeartAdapter(getActivity(), -1, MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART,
                lvSongs);

        lvSongs.setAdapter(redHeartAdapter);
        SpaceFooterHelper.setFooter(lvSongs);
        lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= lvSongs.getHeaderViewsCount()) {
                    position = position - lvSongs.getHeaderViewsCount();
                    if (position < 0) {
                        position = 0;
                    }
                    if (checkCanPlay(position)) {
                        handleItemClick(position, false);
                    } else {
                        CustomToasts.MakeText(getActivity(), getActivity().getText(R.string.copyright_tip)).show();
                    }
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartPlayOnDemand");
                }
            }
        });

        lvSongs.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last-item count for which the bottom was last reported.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                // Fires when the last visible row is the last row; preLast limits it to one event
                // per distinct total. Example: reaching the bottom of 40 rows records once, and
                // scrolling up and down again records nothing until the row count changes.
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        StaticsUtils.recordEvent(FMApp.getFMApp(), "SubmarineShow");
                    }
                }
            }
        });
    }

    private void requestRedHeart() {
        // Without a connection nothing is requested and the list keeps the cache contents.
        if (NetworkManager.isConnected(getActivity())) {
            new GetRedHeartIdsTask().execute();
        }
    }

    private void iniWithCache() {
        // A fresh InitTask is created on each call; the field always points at the most recent
        // reload.
        if (initTask != null) {
            initTask = null;
        }
        initTask = new InitTask();
        initTask.execute();
    }

    private void iniSongsToListView(List<OfflineSong> songs) {
        // The list is cleared and refilled: normal songs first, then the put-off section if the
        // stored preference keeps it expanded; offline flags are then matched against finished
        // downloads and the header count refreshed.
        redHeartAdapter.clear();
        insertTagBeforeAddAll(songs);
        matchOfflineState(redHeartAdapter.getAllItems());
        updateDataSet();
        // The indicator is only moved when the red heart list is the one playing.
        if (isRedHeartSongListIsPlaying()) {
            updateIndicator();
        }
    }

    private void updateDataSet() {
        // runOnUiThread keeps adapter and header updates on the main thread, and getActivity()
        // must be attached here. The header count is the adapter row count, which includes put-off
        // rows while expanded.
        getActivity().runOnUiThread(() -> {
            redHeartAdapter.notifyDataSetChanged();
            layoutHeaderPlaySongList.setSongCount(redHeartAdapter.getCount());
        });
    }

    private void insertOrUpdateCache(Programme programme) {
        // Runs inside InsertOrUpdateTask with the songs just fetched from the server, before the
        // programme is written to the cache.
        for (Songs.Song song : programme.songs) {
            song.like = 1;
        }
        //所有的like状态都变为1
        ProgrammeCacheHelper.insertOrUpdateCache(programme, true);
    }

    private void insertTagBeforeAddAll(List<OfflineSong> list) {
        // A null or empty list adds nothing and leaves putOffSongs from the previous build.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<OfflineSong> normalRedHeartSongs = new ArrayList<>();
        putOffSongs = new ArrayList<>();
        // Status 0 marks a normal song, the same test getCanPlaySongs uses; every other status
        // goes to the put-off section appended after the normal rows. Example: statuses 0, 1, 0, 3
        // give two normal rows and a section of two.
        for (OfflineSong song : list) {
            if (song.status == 0) {
                normalRedHeartSongs.add(song);
            } else {
                putOffSongs.add(song);
            }
        }
        redHeartAdapter.addAll(normalRedHeartSongs);
        if (expandSubmarine()) {
            addPutOffSongs(false);
        }
    }

    private boolean expandSubmarine() {
        // Defaults to true, so the section starts expanded until the user collapses it through a
        // status 3 row.
        return SharedPreferenceUtils.getBoolean(getActivity(), "expandSubmarine", true);
    }

    private void addPutOffSongs(boolean isScroll) {
        if (putOffSongs == null || putOffSongs.isEmpty()) {
            return;
        }
        // Row count before appending, used to scroll to just after the previous last row.
        final int oldCount = redHeartAdapter.getCount();
        List<OfflineSong> songsToAdd = new ArrayList<>();
        for (OfflineSong song : putOffSongs) {
            // Status 3 rows are kept by removePutOffSongs, so one already in the list is not
            // appended a second time; every other put-off song is appended.
            if (song.status != 3 || !redHeartAdapter.getAllItems().contains(song)) {
                songsToAdd.add(song);
            }
        }
        redHeartAdapter.addAll(songsToAdd);
        isPutOffSongsExpanded = true;
        if (isScroll) {
            lvSongs.smoothScrollToPosition(oldCount + 1);
        }
        // Passes the expanded state to the adapter; removePutOffSongs passes false.
        redHeartAdapter.changeDirection(true);
        StaticsUtils.recordEvent(FMApp.getFMApp(), "SubmarineOpen");
    }

    private void removePutOffSongs() {
        // Removes each row whose status is neither 0 nor 3 while walking the items from
        // getAllItems(), so normal songs and the status 3 toggle rows remain.
        Iterator<OfflineSong> iterator = redHeartAdapter.getAllItems().listIterator();
        while (iterator.hasNext()) {
            int status = iterator.next().status;
            if (status != 0 && status != 3) {
                iterator.remove();
            }
        }
        updateDataSet();
        isPutOffSongsExpanded = false;
        redHeartAdapter.changeDirection(false);
    }

    private void matchOfflineState(List<OfflineSong> listData) {
        // Offline flags are rebuilt from scratch: every row is reset to 0, then each row whose sid
        // matches a finished download gets 1. Example: rows a, b, c with only b downloaded end as
        // 0, 1, 0. With no downloads every row becomes 0. The work is rows times downloads.
        final List<OfflineSong> offlineSongs = getOfflineSongs();
        if (listData != null && !listData.isEmpty() && redHeartAdapter != null) {
            if (offlineSongs != null && !offlineSongs.isEmpty()) {
                for (OfflineSong listSong : listData) {
                    listSong.offline = 0;
                }
                for (OfflineSong offlineSong : offlineSongs) {
                    for (OfflineSong listSong : listData) {
                        if (offlineSong.sid.equals(listSong.sid)) {
                            listSong.offline = 1;
                        }
                    }
                }
            } else {
                for (OfflineSong listSong : listData) {
                    listSong.offline = 0;
                }
            }
            updateDataSet();
        }
        if (getActivity() != null && isAdded()) {
            isAllOffline();
        }
    }

    private void isAllOffline() {
        final List<OfflineSong> songs = redHeartAdapter.getAllItems();
        List<OfflineSong> normalSongs = new ArrayList<>();
        for (int i = 0, total = songs.size(); i < total; i++) {
            OfflineSong song = songs.get(i);
            if (song.status == 0) {
                normalSongs.add(song);
            }
        }
        for (OfflineSong song : normalSongs) {
            if (song.offline != 1) {
                return;
            }
        }
    }

    private List<OfflineSong> getOfflineSongs() {
        // Finished downloads as reported by the download manager.
        return downloaderManagerNew.getCompletedSongs();
    }

    private View getSearchView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_view, null);
        EditText confirmView = (EditText) view.findViewById(R.id.etSearchView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) confirmView.getLayoutParams();
        // Sets a fixed 20dp top margin on the search box inside the header.
        layoutParams.topMargin = DensityUtil.dp2px(20);
        // The listener returns true for every touch, so the EditText never takes focus or raises a
        // keyboard; lifting the finger opens the local search screen instead.
        confirmView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                UIUtils.startLocalSearchActivity(getActivity(), 0);
            }
            return true;
        });
        return view;
    }

    private View getHeaderView() {
        // Shuffle starts playback at a random song; the batch button opens song selection with
        // parameters for the red heart list instead of a real list id.
        layoutHeaderPlaySongList = new LayoutHeaderPlaySongList(getActivity());
        layoutHeaderPlaySongList.setOnShuffleButtonClickListener(new LayoutHeaderPlaySongList.OnShuffleButtonClickListener() {
            @Override
            public void onClick() {
                playShuffleSongs();
            }
        });
        layoutHeaderPlaySongList.setBatchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflineEntry");
                BatchParams params = new BatchParams();
                params.listId = "no_need_list_id";
                params.type = 6;
                params.isUserMake = true;
                UIUtils.startSelectSongsActivity(getActivity(), params);
            }
        });
        TextView tvBatchManager = (TextView) layoutHeaderPlaySongList.findViewById(R.id.tv_batch_manager);
        layoutHeaderPlaySongList.setLayoutMarginTop(0);
        return layoutHeaderPlaySongList;
    }

    private void showQQBanner() {
        // Skipped once the user has closed the banner, which stores the flag, or when
        // QQMusicUtil.isSuperGreenVip() returns true.
        if (isAlreadyShowQQMusicBanner()) {
            return;
        }
        if (QQMusicUtil.isSuperGreenVip()) {
            return;
        }
        qqBanner = getQQMusicBanner();
        lvSongs.addHeaderView(qqBanner, null, false);
    }

    private boolean isAlreadyShowQQMusicBanner() {
        return SharedPreferenceUtils.getBoolean(getContext(), "key_is_show_qq_banner", false);
    }

    private View getQQMusicBanner() {
        // Inflated against the list with attach set to false so ListView can give it header layout
        // params when added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.red_heart_qq_music_banner_view, lvSongs, false);
        rlBanner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        ivCloseQQBanner = (ImageView) view.findViewById(R.id.iv_close_banner);
        // Closing removes the header and stores the flag, so later instances of this fragment skip
        // the banner.
        ivCloseQQBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeQQBanner();
                SharedPreferenceUtils.putBoolean(getContext(), "key_is_show_qq_banner", true);
            }
        });
        rlBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the login dialog; signed-in users go to the confirmation
                // screen.
                if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                    GuideDialogUtils.showLoginDialog(getContext(), 0, false, null);
                } else {
                    UIUtils.startQQMusicPowerConfirmActivity(getContext());
                }
            }
        });
        return view;
    }

    private void removeQQBanner() {
        lvSongs.removeHeaderView(qqBanner);
    }

    private void showOfflineRedHeartDialog() {
        final OfflineRedHeartDialog offlineRedHeartDialog = new OfflineRedHeartDialog(getActivity());
        offlineRedHeartDialog.setOnButtonClicked(new OfflineRedHeartDialog.OnButtonClicked() {
            @Override
            public void clicked(int which) {
                if (which == 0) {
                    List<OfflineSong> songList = getUnOfflineRedHeartSongs();
                    if (songList == null || songList.isEmpty()) {
                        Toaster.show("没有可以离线的歌曲");
                        return;
                    }
                    OfflineRedHeartUtil.offlineRedHeartSongs(songList);
                    Toaster.show(getString(R.string.fragment_my_offline_start_offline));
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflineAll");
                }
                offlineRedHeartDialog.dismissWithAnimation();
            }
        });
        offlineRedHeartDialog.show();
    }

    private List<OfflineSong> getUnOfflineRedHeartSongs() {
        return downloaderManagerNew.getUnOfflineRedSongs();
    }

    /**
     * Rows already flagged offline by matchOfflineState, in list order; only as current as the
     * last flag update.
     */
    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        List<OfflineSong> currentSongs = redHeartAdapter.getAllItems();
        for (OfflineSong song : currentSongs) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }
        return offlineSongs;
    }

    // 判断红心歌单是否在播放
    private boolean isRedHeartSongListIsPlaying() {
        int playbackListType = ServiceUtils.getPlaybackListType();
        return playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART ? true : false;
    }

    private void playShuffleSongs() {
        // Online playback is allowed on Wi-Fi or when mobile playback is enabled; otherwise, and
        // with no connection at all, only downloaded rows are shuffled.
        if (NetworkManager.isConnected(getActivity())) {
            if (networkManager.getPlayOnMobile() || NetworkManager.isWifiConnected(getActivity())) {
                List<OfflineSong> canPlaySongs = getCanPlaySongs();
                if (canPlaySongs == null || canPlaySongs.isEmpty()) {
                    Toaster.show(getString(R.string.play_button_error_tip_no_song_can_play));
                } else {
                    // The random index is into the status 0 subset, so it is mapped back to the
                    // full list with indexOf before playing. Example: rows normal, put-off,
                    // normal; subset index 1 is the second normal song, played at list index 2.
                    int index = getRandomSongPosition(canPlaySongs);
                    handleItemClick(redHeartAdapter.getAllItems().indexOf(canPlaySongs.get(index)), true);
                }
            } else {
                playShuffleOfflineSongs(true);
            }
        } else {
            playShuffleOfflineSongs(true);
        }
    }

    private int getRandomSongPosition(List<OfflineSong> songs) {
        int randomIgnoreCurrentPosition = 0;
        if (songs != null && !songs.isEmpty()) {
            if (songs.size() > 1) {
                // Rerolls only when a track id is set and parses to a positive number, so the
                // current track is not picked again. An empty or non-numeric track id counts as
                // none. Null, empty or single-entry lists and lists with no current track all
                // return 0.
                boolean skipCurrent;
                try {
                    skipCurrent = ServiceUtils.getTrackId() != null &&
                            Integer.parseInt(ServiceUtils.getTrackId()) > 0;
                } catch (NumberFormatException e) {
                    skipCurrent = false;
                }
                if (skipCurrent) {
                    // Each pass draws an index with a new Random and stops at the first song whose
                    // sid differs from the current track id; with two songs and one of them
                    // playing, the other is always chosen.
                    while (true) {
                        randomIgnoreCurrentPosition = new Random().nextInt(songs.size());
                        OfflineSong randomedSong = songs.get(randomIgnoreCurrentPosition);
                        if (!ServiceUtils.getTrackId().equals(randomedSong.sid)) {
                            break;
                        }
                    }
                }
            }
        }
        return randomIgnoreCurrentPosition;
    }

    private void playShuffleOfflineSongs(boolean shouldToast) {
        // shouldToast is false when called from changeToOffline, so losing the network does not
        // raise a toast.
        List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            if (shouldToast) {
                Toaster.show(getString(R.string.play_button_error_tip_no_offline_song_can_play));
            }
            return;
        }
        int index = getRandomSongPosition(offlineSongs);
        playSongs(offlineSongs, index, true, true);
    }

    private void handleItemClick(int pos, boolean isRandom) {
        List<OfflineSong> allSongs = redHeartAdapter.getAllItems();
        // pos is an adapter index with the headers already removed.
        OfflineSong clickTrack = allSongs.get(pos);
        // Songs that need the banner's music service show its alert instead of playing.
        if (QQMusicUtil.isShowQQMusicDialog(clickTrack)) {
            QQMusicUtil.showQQMusicAlert(getActivity());
            return;
        }

        // A downloaded row with online playback not allowed plays from the subset of offline rows;
        // its index there is looked up by sid and stays 0 if no row matches.
        if (clickTrack.isOffline() && !networkManager.canPlayOnline(getActivity())) {
            List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
            if (offlineSongs == null || offlineSongs.isEmpty()) {
                Toaster.show("离线歌曲列表为空");
                return;
            }
            final String clickId = clickTrack.sid;
            int index = 0;
            // The loop does not stop early, so with duplicate sids the last match wins.
            for (int i = 0, total = offlineSongs.size(); i < total; i++) {
                OfflineSong offlineSong = offlineSongs.get(i);
                if (offlineSong.sid.equals(clickId)) {
                    index = i;
                }
            }
            playSongs(offlineSongs, index, true, isRandom);
        } else {
            // Without Wi-Fi and without online permission: on mobile data the user is asked to
            // allow it and playback starts from the full list after OK; with no connection only a
            // toast appears.
            if (!NetworkManager.isWifiConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
                if (NetworkManager.isMobileConnected(getActivity()) &&
                        !networkManager.canPlayOnline(getActivity())) {
                    NetworkOpenTipDialog networkOpenTipDialog = new NetworkOpenTipDialog();
                    networkOpenTipDialog.showOpenMobileNetDialog(getActivity(), false).
                            setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                @Override
                                public void onOkClicked() {
                                    // The listener uses allSongs and pos as they were at the tap,
                                    // even if the list changes before OK.
                                    playSongs(allSongs, pos, false, isRandom);
                                }
                            });
                } else if (!NetworkManager.isConnected(getActivity())) {
                    Toaster.show(getString(R.string.check_net_work));
                }
            } else {
                // Wi-Fi or allowed online playback plays the full list from the tapped row.
                playSongs(allSongs, pos, false, isRandom);
            }
        }
    }

    private void playSongs(List<OfflineSong> songs, int pos, boolean isOffline, boolean isRandom) {
        // A null or empty list or a negative index returns before anything reaches the player.
        if (songs != null && !songs.isEmpty()) {
            if (pos < 0) {
                return;
            }
        } else {
            return;
        }
        // 使用移动网络
        if (NetworkManager.isMobileConnected(getActivity()) && !isOffline) {
            Toaster.show(getString(R.string.using_mobile_network));
        }
        // Hands the list and start index to the player, then marks the row matching the new track
        // id; the stored order is 1 for random starts and 0 otherwise, before the play list
        // manager and the bus are told.
        ProgrammeSwitchUtils.switchRedHeartOnlineProgramme(pos, songs, activityListener);
        setPlayingIndicator(getPlayIndicatorIndex(ServiceUtils.getTrackId()));
        SharePreferenceForSongListPlayOrder.setOrder(isRandom ? 1 : 0);
        PlayListManager.getInstance().doRandom();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_FROM_RANDOM));
    }

    private List<OfflineSong> getCanPlaySongs() {
        // Same status 0 filter as insertTagBeforeAddAll, so put-off rows never enter an online
        // shuffle.
        List<OfflineSong> normalSongs = new ArrayList<>();
        final List<OfflineSong> songs = redHeartAdapter.getAllItems();
        for (int i = 0, total = songs.size(); i < total; i++) {
            OfflineSong song = songs.get(i);
            if (song.status == 0) {
                normalSongs.add(song);
            }
        }
        return normalSongs;
    }

    // 检查是否可以播放
    private boolean checkCanPlay(int position) {
        // Status 1 and 2 rows cannot play. A status 3 row is a toggle: tapping it collapses or
        // expands the put-off section and stores the choice under expandSubmarine so the next
        // rebuild keeps it; it returns false so it is never played.
        int status = redHeartAdapter.getAllItems().get(position).status;
        if (status == 1) {
            return false;
        } else if (status == 2) {
            return false;
        } else if (status == 3) {
            if (isPutOffSongsExpanded) {
                removePutOffSongs();
                SharedPreferenceUtils.putBoolean(getActivity(), "expandSubmarine", false);
            } else {
                addPutOffSongs(true);
                SharedPreferenceUtils.putBoolean(getActivity(), "expandSubmarine", true);
            }
            return false;
        }
        return true;
    }

    // 更新歌曲(播放)id
    @Override
    public void updateMeta(String sid, String title, String artist, boolean like, boolean fm) {
        // Called on each new track; the indicator moves and the matching row's like flag follows
        // the player.
        updateIndicator();
        changeRedHeart(sid, like);
    }

    @Override
    public void updateState(boolean isPlaying) {
        // Play and pause only change how rows draw, so a refresh is enough.
        if (redHeartAdapter != null) {
            updateDataSet();
        }
    }

    @Override
    public void updateChannel(int playbackListType, int playListId, String chlName) {
        updateIndicator();
    }

    @Override
    public void updateServiceConnected() {
        updateIndicator();
    }

    @Override
    public void updateServiceDisconnected() {
        updateIndicator();
    }

    private void updateIndicator() {
        // -1 clears the checked row when another playback list is active.
        int playbackListType = ServiceUtils.getPlaybackListType();
        if (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            setPlayingIndicator(getPlayIndicatorIndex(ServiceUtils.getTrackId()));
        } else {
            setPlayingIndicator(-1);
        }
    }

    @Override
    public void onClick(View v) {

    }

    // 收藏/取消收藏
    public void changeRedHeart(String sid, boolean isLiked) {
        // Only the first row with this sid is updated, followed by one refresh; a null or empty
        // sid or a missing adapter does nothing.
        if (sid == null || sid.isEmpty()) {
            return;
        }
        if (redHeartAdapter != null) {
            List<OfflineSong> listData = redHeartAdapter.getAllItems();
            if (listData != null) {
                for (int i = 0, total = listData.size(); i < total; i++) {
                    OfflineSong currSong = listData.get(i);

                    if (currSong.sid.equals(sid)) {
                        currSong.like = isLiked ? 1 : 0;
                        updateDataSet();
                        break;
                    }
                }
            }
        }
    }

    private void setPlayingIndicator(int position) {
        // -1 means no row is marked as playing.
        redHeartAdapter.setCheckedItem(position);
    }

    private int getPlayIndicatorIndex(String sid) {
        // Returns the adapter index of the first row with this sid, or -1 when the sid is empty,
        // another list is playing, or no row matches. Example: rows a, b, c and sid b give 1.
        if (sid == null || sid.isEmpty() || ServiceUtils.getPlaybackListType() != MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            return -1;
        }
        List<OfflineSong> listData = redHeartAdapter.getAllItems();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                if (sid.equals(listData.get(i).sid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 下载状态改变
    @Override
    public void onUnCompletedSongUpdate() {
    }

    @Override
    public void onSongListUpdate() {
    }

    @Override
    public void onAlbumUpdate() {
    }

    @Override
    public void changeToWifi() {
        // An empty list after returning to Wi-Fi triggers a server fetch; otherwise the adapter is
        // only switched back to online.
        if (redHeartAdapter.getCount() == 0) {
            requestRedHeart();
        } else {
            redHeartAdapter.setIsOnline(true);
        }
    }

    @Override
    public void changeToMobile() {
        // Mobile data counts as online only when mobile playback is enabled; then an empty list is
        // fetched as well.
        if (FMApp.getFMApp().getNetworkManager().getPlayOnMobile()) {
            if (redHeartAdapter.getCount() == 0) {
                requestRedHeart();
            }
            redHeartAdapter.setIsOnline(true);
        } else {
            redHeartAdapter.setIsOnline(false);
        }
    }

    @Override
    public void changeToOffline() {
        // If the red heart list is playing, playback moves to a random downloaded row without a
        // toast.
        redHeartAdapter.setIsOnline(false);
        if (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            playShuffleOfflineSongs(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bus registration from onCreate and the download listener from iniComponent.
        FMBus.getInstance().unregister(this);
        if (insertOrUpdateTask != null) {
            insertOrUpdateTask = null;
        }
        if (initTask != null) {
            initTask = null;
        }
        if (downloaderManagerNew != null) {
            downloaderManagerNew.removeOnDataUpdateListener(this);
        }
    }

    private void setLoadingEmptyView(int emptyState, String tip) {
        // Does nothing once the fragment is detached, so task callbacks that finish late do not
        // touch views.
        if (emptyView != null && getActivity() != null && isAdded()) {
            ProgressBar progressBar = (ProgressBar) emptyView.getView().findViewById(R.id.loading_bar);
            TextView tipTextView = (TextView) emptyView.getView().findViewById(R.id.tvTip);
            ImageView emptyImage = (ImageView) emptyView.getView().findViewById(R.id.ivTip);
            switch (emptyState) {
                case LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    EmptyEntity loadingEntity = new EmptyEntity(R.drawable.ic_empty_view_no_red_heart, getActivity().getString(R.string.empty_view_loading_red_heart));
                    emptyView.setData(loadingEntity);
                    break;
                // The error state also shows the empty view's action view, which the other states
                // leave as they were.
                case ERROR:
                    progressBar.setVisibility(View.GONE);
                    tipTextView.setText(getActivity().getString(R.string.empty_view_not_red_heart));
                    emptyImage.setImageResource(R.drawable.ic_empty_view_net_unavaiable);
                    emptyView.isShowActionView(true);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    EmptyEntity successEntity = new EmptyEntity(R.drawable.ic_empty_view_no_red_heart, getActivity().getString(R.string.empty_view_not_red_heart));
                    emptyView.setData(successEntity);
                    break;
            }
            // A non-null tip is applied last, replacing the text the state chose.
            if (tip != null) {
                tipTextView.setText(tip);
            }
        }
    }

    private void setLoadingEmptyView(int emptyState) {
        setLoadingEmptyView(emptyState, null);
    }

    private void startInsertOrUpdateTask(Programme programme) {
        if (insertOrUpdateTask != null) {
            insertOrUpdateTask = null;
        }
        insertOrUpdateTask = new InsertOrUpdateTask(programme);
        insertOrUpdateTask.execute();
    }

    private void showLoadingView() {
        // Removing first keeps the overlay from being added twice when tasks overlap; adding a
        // view that already has a parent throws IllegalStateException.
        hideLoadingView();
        ((ViewGroup) (lvSongs.getParent())).addView(loadingView.getView());
    }

    private void hideLoadingView() {
        ((ViewGroup) (lvSongs.getParent())).removeView(loadingView.getView());
    }

    /**
     * Second step of the server sync: aligns local like flags with the server id list and produces
     * the id chunks still to fetch.
     */
    private class CompareIdsTask extends SafeAsyncTask<List<String>> {
        private RedHeartBasics redHeartBasics;

        public CompareIdsTask(RedHeartBasics redHeartBasics) {
            this.redHeartBasics = redHeartBasics;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showLoadingView();
        }

        @Override
        public List<String> call() throws Exception {
            // Order matters: stale local likes are cleared first, then server ids missing locally
            // are collected and chunked.
            removeNoNeedRedHeart(redHeartBasics.songs);
            List<String> needToAddOrUpdateRedHeart = getNeedToBeAddOrUpdateRedHeart(redHeartBasics.songs);
            for (String song : needToAddOrUpdateRedHeart) {
                LogUtils.d(TAG, "CompareIdsTask->call() needToAddOrUpdateRedHeart song:" + song);
            }
            return splitSongId(needToAddOrUpdateRedHeart);
        }

        @Override
        protected void onSuccess(List<String> strings) throws Exception {
            hideLoadingView();
            setLoadingEmptyView(SUCCESS);
            // An empty chunk list means the cache already holds every server song, so no fetch
            // runs.
            if (strings != null && !strings.isEmpty()) {
                new GetRedHeartSongs(strings).execute();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            hideLoadingView();
            ErrorHandler.handleException(getActivity(), e);
            LogUtils.e(TAG, "GetRedHeartIdsTask:" + e);
            setLoadingEmptyView(ERROR);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        /**
         * Ceiling division gives the chunk count: 4500 ids with size 2000 give 4500 / 2000 = 2,
         * plus 1 for the remainder, so chunks hold ids 0-1999, 2000-3999 and 4000-4499. Each chunk
         * joins its ids with | and drops the trailing |. No ids give no chunks.
         */
        private List<String> splitSongId(List<String> ids) {
            List<String> idsList = new ArrayList<>();
            int segmentSize = MAX_SONG_LOAD_SIZE;
            int idsSize = ids.size();
            int times = idsSize / segmentSize;
            if (idsSize % segmentSize > 0) {
                times++;
            }
            for (int i = 0; i < times; i++) {
                StringBuilder idListStr = new StringBuilder();
                int startIndex = i * segmentSize;
                int endIndex = (i + 1) * segmentSize;
                for (int j = startIndex; j < endIndex; j++) {
                    // Guards the last chunk, whose end index runs past the list.
                    if (ids.size() > j) {
                        idListStr.append(ids.get(j) + "|");
                    }
                }
                String temp = "";
                if (idListStr.length() > 0 && idListStr.toString().endsWith("|")) {
                    temp = idListStr.substring(0, idListStr.toString().length() - 1);
                }
                idsList.add(temp);
                LogUtils.d(TAG, "CompareIdsTask->call() total idListStr:" + temp);
            }
            return idsList;
        }

        /**
         * Collects sids of server entries not found in the local liked list; matching uses
         * List.contains and so RedHeartBasic.equals, meaning an entry that differs in whatever
         * equals compares counts as new. Null server entries are skipped, and a null server list
         * gives an empty result.
         */
        private List<String> getNeedToBeAddOrUpdateRedHeart(List<RedHeartBasic> serverRedHeartBasic) {
            List<String> needToBeAddSongList = new ArrayList<>();
            if (serverRedHeartBasic == null) {
                return needToBeAddSongList;
            }

            List<RedHeartBasic> localRedHeartBasicList = SongCacheHelper.getRedHeartBasics();
            LogUtils.e(TAG, "********:localRedHeartBasicList:" + localRedHeartBasicList);
            LogUtils.e(TAG, "********:serverRedHeartBasic:" + serverRedHeartBasic);

            int size = serverRedHeartBasic.size();
            for (int i = 0; i < size; i++) {
                RedHeartBasic remoteSong = serverRedHeartBasic.get(i);
                if (remoteSong != null && !localRedHeartBasicList.contains(remoteSong)) {
                    needToBeAddSongList.add(remoteSong.sid);
                }
            }
            LogUtils.e(TAG, "********:getNeedToBeAddOrUpdateRedHeart:" + needToBeAddSongList);
            return needToBeAddSongList;
        }

        /**
         * Each local liked entry missing from the server list is marked unliked in both the song
         * cache and the search cache; a null or empty server list unlikes every local entry.
         */
        private void removeNoNeedRedHeart(List<RedHeartBasic> serverRedHeartBasic) {
            List<RedHeartBasic> deletedSongList = new ArrayList<>();
            List<RedHeartBasic> localRedHeartBasicList = SongCacheHelper.getRedHeartBasics();
            if (serverRedHeartBasic == null || serverRedHeartBasic.isEmpty()) {
                deletedSongList = localRedHeartBasicList;
            } else {
                int localSize = localRedHeartBasicList.size();
                for (int i = 0; i < localSize; i++) {
                    RedHeartBasic localSong = localRedHeartBasicList.get(i);
                    if (localSong != null && !serverRedHeartBasic.contains(localSong)) {
                        deletedSongList.add(localSong);
                    }
                }
            }
            int deletedSize = deletedSongList.size();
            for (int j = 0; j < deletedSize; j++) {
                RedHeartBasic deletedSong = deletedSongList.get(j);
                LogUtils.e(TAG, "*********:removeNoNeedRedHeart()->sid:" + deletedSong.sid);
                SongCacheHelper.updateLikeState(deletedSong.sid, false);
                SongCacheSearchHelper.updateLikeState(deletedSong.sid, false);
            }
        }
    }

    /**
     * Third step: fetches full song data for each id chunk and passes it on to be written to the
     * cache.
     */
    private class GetRedHeartSongs extends SafeAsyncTask<RedHeartSongs> {
        private List<String> idList;

        public GetRedHeartSongs(List<String> strings) {
            idList = strings;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showLoadingView();
        }

        @Override
        public RedHeartSongs call() throws Exception {
            return getRedHeartProgramme();
        }

        @Override
        protected void onSuccess(RedHeartSongs redHeartSongs) throws Exception {
            hideLoadingView();
            setLoadingEmptyView(SUCCESS);
            if (redHeartSongs != null) {
                Programme programme = new Programme();
                programme.id = 111;
                programme.title = "红心歌单";
                programme.songs = redHeartSongs.songs;
                // When the list is still empty the fetched songs are shown at once; in every case
                // they go to InsertOrUpdateTask, which writes them and reloads from the cache.
                if (redHeartAdapter.getCount() == 0) {
                    iniSongsToListView(programme.songs);
                }
                startInsertOrUpdateTask(programme);
                StaticsUtils.recordEvent(getActivity(), "LoadRedheartSonglistDataSuccess");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            hideLoadingView();
            ErrorHandler.handleException(getActivity(), e);
            e.printStackTrace();
            setLoadingEmptyView(ERROR);
            if (NetworkManager.isConnected(getActivity())) {
                StaticsUtils.recordEvent(getActivity(), "LoadRedheartSonglistDataFailure");
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        private RedHeartSongs getRedHeartProgramme() throws ApiError, IOException {
            // Every chunk is requested at the current online bit rate, one request per chunk in
            // order; the first non-empty result becomes the list and later results are appended to
            // it. An ApiError or IOException from any chunk ends the whole fetch in onException.
            int kbps = FMApp.getFMApp().getQualityManager().getOnlineKbps();
            RedHeartSongs songs = new RedHeartSongs();
            for (int count = 0; count < idList.size(); count++) {
                String ids = idList.get(count);
                if (songs.songs == null || songs.songs.isEmpty()) {
                    songs.songs = FMApp.getFMApp().getFmApi().getRedHeartSongByIds(kbps, ids).songs;
                } else {
                    songs.songs.addAll(FMApp.getFMApp().getFmApi().getRedHeartSongByIds(kbps, ids).songs);
                }
            }
            LogUtils.e(TAG, "********:getRedHeartProgramme:" + (songs == null ? "NULL" : songs.songs.size()));
            return songs;
        }
    }

    /**
     * First step of the server sync: fetches the liked ids from the server.
     */
    private class GetRedHeartIdsTask extends SafeAsyncTask<RedHeartBasics> {

        @Override
        protected void onPreExecute() throws Exception {
            showLoadingView();
        }

        @Override
        public RedHeartBasics call() throws Exception {
            return getRedHeartBasics();
        }

        @Override
        protected void onSuccess(RedHeartBasics redHeartBasics) throws Exception {
            hideLoadingView();
            // A null response or song list stops the chain here; otherwise the ids are saved
            // through RedHeartIdUtils and compared against the cache.
            if (redHeartBasics != null && redHeartBasics.songs != null) {
                RedHeartIdUtils.saveRedHeartIdsByRedHeartBasic(redHeartBasics.songs);
                new CompareIdsTask(redHeartBasics).execute();
                StaticsUtils.recordEvent(getActivity(), "LoadRedheartSonglistSuccess");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            hideLoadingView();
            ErrorHandler.handleException(getActivity(), e);
            LogUtils.e(TAG, "GetRedHeartIdsTask:" + e);
            setLoadingEmptyView(ERROR);
            if (NetworkManager.isConnected(getActivity())) {
                StaticsUtils.recordEvent(getActivity(), "LoadRedheartSonglistFailure");
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        private RedHeartBasics getRedHeartBasics() throws ApiError, IOException {
            return FMApp.getFMApp().getFmApi().getRedHeartSongIds();
        }
    }

    /**
     * Reads every liked song from the song cache and rebuilds the list from it; every reload in
     * this fragment goes through here.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        protected void onPreExecute() throws Exception {
            showLoadingView();
        }

        @Override
        public List<OfflineSong> call() throws Exception {
            List<OfflineSong> offlineSongs = SongCacheHelper.getAllRedHeartSongs();
            LogUtils.e(TAG, "InitTask->call()->begin*************count:" + offlineSongs.size());
            for (OfflineSong offlineSong : offlineSongs) {
                LogUtils.d(TAG, "InitTask->call()->status:" + offlineSong.status + " sid:" + offlineSong.sid + " : title:" + offlineSong.title);
            }
            return offlineSongs;
        }

        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            hideLoadingView();
            iniSongsToListView(songs);
            if (songs.isEmpty()) {
                setLoadingEmptyView(SUCCESS, "暂无红心");
            }
            // The last call decides the empty view: an error state with a no-network tip when
            // offline, otherwise the no-red-heart state; either is only visible when the list has
            // no rows.
            if (!NetworkManager.isConnected(getContext())) {
                setLoadingEmptyView(ERROR, "暂无网络");
            } else {
                setLoadingEmptyView(SUCCESS, "暂无红心");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            hideLoadingView();
            ErrorHandler.handleException(getActivity(), e);
            setLoadingEmptyView(ERROR, "初始化红心失败~");
        }
    }

    /**
     * Writes the fetched programme to the cache with every song's like flag set, then hands over
     * to InitTask.
     */
    private class InsertOrUpdateTask extends SafeAsyncTask<Void> {
        private Programme programme;

        public InsertOrUpdateTask(Programme programme) {
            this.programme = programme;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showLoadingView();
        }

        @Override
        public Void call() throws Exception {
            insertOrUpdateCache(programme);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            hideLoadingView();
            // 写入缓存后从缓存重新加载红心歌单
            iniWithCache();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            hideLoadingView();
            ErrorHandler.handleException(getActivity(), e);
            // A failed write shows the error state with its own tip, and the list keeps its
            // current rows.
            setLoadingEmptyView(ERROR, "写入红心失败~");
            e.printStackTrace();
        }
    }
}
