/*
 * Shows one song list with its songs and lets the user play, shuffle, download, collect, share and
 * delete from it. Arguments parsed in onCreate give the list type and id. The type chooses the
 * header: the common header with cover, creator and buttons, or a compact play header for share
 * types. It also chooses where songs come from: the local offline cache, or a cached copy followed
 * by a network request whose result is written back to the cache and re-read into the adapter. The
 * adapter's item list is the shared source for playback, deletion, sharing and offline marking.
 * Those marks come from matching the downloader's completed songs by sid. Bus events and the
 * playback callbacks from BasePlayFragment keep the play icon, the checked row and the red hearts
 * current.
 */
package com.talderex.radio.ui.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.component.LayoutHeaderPlaySongList;
import com.talderex.radio.component.datepicture.DatePictureFactory;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.BaseNoDataView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.share.ShareDialogFragment;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.TimeUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Deprecated
 */
@Deprecated
public class ProgrammeInfoFragment extends BasePlayFragment implements
        View.OnClickListener, DialogResultListener,
        DownloaderManagerNew.OnDataUpdateListener, PanelListener {
    private String TAG = getClass().getName();
    /**
     * Set from the parsed programme in handleBundle, so it is ready before onCreateView builds the
     * adapter; used for cache reads and to tell whether the playback list is this one.
     */
    private int programmeId;
    /**
     * Header data for the list: first parsed from the arguments, then replaced by the Programme
     * returned from either network task. Its id, title, cover and collect flag feed collect,
     * share, playback and statistics calls.
     */
    private SimpleProgramme simpleProgramme;
    /**
     * Same list fetched at the offline bitrate, or the very object fetched for online play when
     * both bitrates are equal. It is set only inside the three network fetches; the offline button
     * and the share batch dialog pass it to the downloader.
     */
    private Programme offlineProgramme;
    private SongListDetailAdapter songAdapter;
    private View view;
    private View headView;
    private RelativeLayout rlInfoHead, rlActionBar, rlBack;
    private CircleImageView ivAvatar;
    private ImageView ivPlay, ivDownload, ivDate;
    private TextView tvCollect, tvCreator, tvDesc, tvSongsCount, tvTag,
            tvListName, tvCreateDate;
    private RelativeLayout rlDownload, rlShare;
    /**
     * Replaced wholesale by refreshOfflineSongs and matchOfflineState; several methods declare a
     * local list of the same name, which shadows this field.
     */
    private List<OfflineSong> offlineSongs;
    private DownloaderManagerNew downloaderManagerNew;
    private QualityManager qualityManager;
    private PlaybackListManager playbackListManager;
    private FMApi newFMApi;

    private EndlessListView listView;

    private InitTask initTask;

    private GetDataTask getDataTask;
    private GetUserDailyOrShareDataTask getUserDailyOrShareDataTask;

    private RefreshOfflineSongTask refreshOfflineSongTask;
    private InsertOrUpdateTask insertOrUpdateTask;

    private NetworkManager networkManager;
    private View targetView;
    private NestedScrollView svDesc;
    private TextView tvDescPop;
    private ProgrammeDescView descView;
    private RelativeLayout rlCover;
    private ImageView ivCover;
    private ImageView ivMask;
    private TextView tvTitle;
    /**
     * Screen width minus status bar and action bar height; the cover moves up with the list by at
     * most this many pixels.
     */
    private int headViewHeight;
    /**
     * Copied from the programme's creator in updateHeaderUIByProgramme; an empty id makes a tap on
     * the creator name do nothing.
     */
    private String creatorId, creatorName;
    private TextView tvClickLogin;
    /**
     * Playback list type from the arguments; it selects the data source, the header, the login tip
     * text and, with programmeId, which playback list counts as this one.
     */
    private int programmeType;
    private View actionBarPop;
    private ImageView ivBlurCoverPop;
    private ImageView ivCoverPop;
    private TextView tvTitlePop;
    private BlurView blurView;
    private View bottomLine;
    private Button btnLayer;

    /**
     * Created and registered on the activity only when the common header is built, so share types
     * never have one; onDestroy unregisters it only when set.
     */
    private BroadcastReceiver accountChangeReceiver;

    /**
     * True for the three offline types; checked by the login receiver so that offline pages never
     * fetch online data after a login.
     */
    private boolean isOffline;
    private boolean isShare;

    private boolean isFromSearch;
    private BaseNoDataView noDataView;
    private FrameLayout flContainer;
    private LayoutHeaderPlaySongList layoutHeaderPlaySongList;
    /**
     * Request codes let onDialogResult tell the delete confirmation from the batch download
     * confirmation, since both dialogs report to this fragment.
     */
    private static final int REQUEST_DELETE_SHARE_SONG = 1;
    private static final int REQUEST_OFFLINE_SHARE_SONG = 2;

    /**
     * Adapter position picked for deletion, held while the confirmation dialog is open; a negative
     * position is raised to 0 before the dialog shows.
     */
    private int songPositionToBeDelete = -1;
    /**
     * Height of the blurred cover in the description pop as a fraction of screen width: a 1080 px
     * screen gives (int)(1080 × 0.813) = 878 px.
     */
    private float blurWHScale = 0.813f;
    private final int blurRadius = 4;

    public ProgrammeInfoFragment() {
    }

    /**
     * Packs the type, the search flag and the programme as JSON under the keys handleBundle reads
     * back, so both must keep the same keys. checkIsUserMake reads an "is_user_make" flag that
     * this factory does not put, so it reads false for fragments built here.
     */
    public static ProgrammeInfoFragment newInstance(int type,
            boolean isFromSearch, SimpleProgramme simpleProgramme) {
        ProgrammeInfoFragment fragment = new ProgrammeInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("programme", new Gson().toJson(simpleProgramme));
        bundle.putBoolean("from_search", isFromSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * handleBundle runs first because programmeId and the type flags are needed later in
     * onCreateView. The download listener added here is removed in onDestroy; the FMBus
     * registration is undone in onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleBundle();
        newFMApi = FMApp.getFMApp().getFmApi();
        FMApp fmApp = FMApp.getFMApp();
        qualityManager = fmApp.getQualityManager();
        playbackListManager = fmApp.getPlaybackListManager();
        downloaderManagerNew = fmApp.getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
        networkManager = fmApp.getNetworkManager();
        FMBus.getInstance().register(this);
        L.e(TAG, TAG + "===>onCreate");
    }

    /**
     * A cleared song list resets the checked row, a finished download refreshes the offline marks,
     * and a like change for one song updates its heart. A like event without a data bundle and any
     * other event id are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updatePlayIndicator();
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                updateDownloadState();
                break;
            case FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED:
                Bundle data = event.data;
                if (data != null) {
                    String sid = data.getString("song_id");
                    boolean like = data.getBoolean("like");
                    changeRedHeart(sid, like);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before onCreateView has built the adapter. Offline-type pages reload the whole
     * list from the offline cache; online pages only add offline marks to items whose sid matches
     * a completed download.
     */
    private void updateDownloadState() {
        if (songAdapter != null) {

            if (isOffline) {
                startRefreshOfflineSongTask();
            } else {

                matchOfflineState(songAdapter.getAllItems());
            }
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    /**
     * A new click listener is set on every expansion, replacing the earlier one. Tapping the
     * overlay hides it at once and posts a bus event asking for the sliding fragment to close.
     */
    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(
                        new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    /**
     * Arguments are read without a null check. The type flags are set before the programme string
     * is checked, so a missing programme leaves simpleProgramme null and programmeId 0 while
     * isOffline and isShare stay valid. Share types always get id 112 here, whatever the JSON
     * held.
     */
    private void handleBundle() {
        Bundle bundle = getArguments();
        programmeType = bundle.getInt("type");
        isFromSearch = bundle.getBoolean("from_search", false);
        isOffline = isOffline(programmeType);
        isShare = isShare(programmeType);
        String programmeStr = bundle.getString("programme");
        if (TextUtils.isEmpty(programmeStr)) {
            return;
        }
        simpleProgramme = new Gson().fromJson(programmeStr,
                SimpleProgramme.class);
        if (isShare) {
            simpleProgramme.id = 112;
        }
        programmeId = simpleProgramme.id;
    }

    /**
     * Updates the first item whose sid matches, storing like as 1 or 0, and refreshes the adapter
     * once. For example, sid "7" with like false sets that song's like to 0. A null or empty sid,
     * a missing adapter or list, or no match changes nothing.
     */
    public void changeRedHeart(String targetSid, boolean like) {
        if (targetSid == null || targetSid.isEmpty()) {
            return;
        }
        if (songAdapter == null) {
            return;
        }
        List<OfflineSong> songs = songAdapter.getAllItems();
        if (songs == null) {
            return;
        }
        int size = songs.size();
        for (int index = 0; index < size; index++) {
            OfflineSong song = songs.get(index);
            if (song.sid.equals(targetSid)) {
                song.like = like ? 1 : 0;
                updateDataSet();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.programme_info_fragment, container,
                false);

        rlActionBar = (RelativeLayout) view.findViewById(R.id.rlActionBar);
        rlCover = (RelativeLayout) view.findViewById(R.id.rl_cover);
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        ivMask = (ImageView) view.findViewById(R.id.iv_mask);
        // The cover is made square, as tall as the screen is wide.
        ivCover.getLayoutParams().height = MiscUtils.getScreenWidth();
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMask
                .getLayoutParams();

        // The mask starts below the status bar and action bar. With a 72 px status bar and a 168
        // px action bar its top margin grows by 240; the compound assignment truncates the float
        // sum to int.
        layoutParams.topMargin += MiscUtils.getStatusBarHeight() + getResources()
                .getDimension(R.dimen.action_bar_height);
        layoutParams.height = MiscUtils.getScreenWidth();

        // With the same numbers on a 1080 px screen: 1080 − 72 − 168 = 840, the largest upward
        // shift scrollCover allows.
        headViewHeight = (int) (MiscUtils.getScreenWidth()
                - MiscUtils.getStatusBarHeight() - getResources()
                        .getDimension(R.dimen.action_bar_height));
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        rlActionBar.setOnClickListener(this);
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        blurView = (BlurView) view.findViewById(R.id.blurView);
        bottomLine = view.findViewById(R.id.bottomLine);
        bottomLine.setVisibility(View.GONE);
        listView = (EndlessListView) view.findViewById(android.R.id.list);
        flContainer = (FrameLayout) view.findViewById(R.id.fl_container);
        // Built before the header is chosen so that checkIsUserMake and updateHeaderUIByProgramme
        // can already pass settings to it.
        songAdapter = new SongListDetailAdapter(getActivity(),
                programmeId,
                programmeType,
                listView);
        //分享歌单使用单独的列表头部
        if (isShare) {
            // With the share header the common header views (ivPlay, tvCollect, rlShare,
            // tvListName and the rest) stay null, which is why later code tests isShare before
            // touching them.
            headView = getHeaderViewShare();
            listView.addHeaderView(getHeaderViewShare(), null, false);
        } else {
            headView = getHeaderView();
            listView.addHeaderView(headView, null, false);
        }
        // Must run before updateHeaderUIByProgramme, whose setPopData writes into the pop views
        // looked up here.
        initDescPop(view);
        // Buttons stay disabled until a load finishes. refreshOfflineSongs,
        // checkAllOfflineThenUpdate and the daily or share task's onFinally turn them back on.
        enableButtons(false);
        updateUIByProgrammeType(programmeType);
        checkIsUserMake();
        if (isShare) {
            tvTitle.setText(getString(R.string.programme_detail_share));
        }
        // Fills the header from the argument data at once, so title and cover show before any
        // network reply.
        updateHeaderUIByProgramme(simpleProgramme);
        updatePlayingState();

        listView.setAdapter(songAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // ListView positions count the header row. With one header, a tap at position 3 is
                // adapter index 2; any negative result is clamped to 0.
                int organizedPosition = position - listView.getHeaderViewsCount();
                if (organizedPosition < 0) {
                    organizedPosition = 0;
                }
                // Rows with status 1 or 2 are not started, but the play icon and checked row are
                // still refreshed below.
                if (checkCanPlay(organizedPosition)) {
                    handleItemClick(organizedPosition, false);
                }
                updatePlayingState();
            }
        });
        // The adapter reports removals for every type, but only PLAYBACKLIST_TYPE_SHARE acts on
        // them, by storing the position and asking for confirmation.
        songAdapter.setOnSongRemoveListener(new SongListDetailAdapter.OnSongRemoveListener() {
            @Override
            public void onSongRemove(int position) {
                if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                    songPositionToBeDelete = position;
                    if (songPositionToBeDelete < 0) {
                        songPositionToBeDelete = 0;
                    }
                    showDeleteDialog();
                }
            }
        });
        // Offline types read only the offline cache. The other types first show the cached copy
        // when one exists, except the share type. They then fetch from the network: share and
        // daily types by the daily or share request, all others by the detail request.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            startRefreshOfflineSongTask();
        } else {
            if (ProgrammeCacheHelper.isExist(programmeId) && programmeType != MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                iniWithCache();
            }
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                    || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                startGetUserDailyOrShareDataTask();
            } else {
                startGetDataTask();
            }
        }
        if (!isShare) {
            // Only the common header has the cover and list-name views that the scroll handling
            // moves and measures, so share pages get no scroll listener.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    if (targetView == null) {
                        // The first child seen is kept as the header row; its negative Y is the
                        // scroll offset. A header at Y −300 gives y = 300.
                        targetView = view.getChildAt(0);
                    }
                    if (targetView == null) {
                        return;
                    }

                    float y = -targetView.getY();
                    scrollCover(y);
                    updateTitle(y);

                    LogUtils.e(TAG, "tvTag.getY()====>" + tvTag.getY()
                            + "targetView.getY()===>" + targetView.getY());
                }

            });
        }
        // Built here but attached to flContainer only by setNoDataView, after a failed or empty
        // load.
        noDataView = new BaseNoDataView(getContext());
        noDataView.getView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A retry runs the request the first load ran: the daily/share one for
                        // types 12 and 14, the detail one for the others.
                        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                            startGetUserDailyOrShareDataTask();
                        } else {
                            startGetDataTask();
                        }
                    }
                });
        return view;
    }

    /**
     * The action bar title appears once the scroll offset reaches the list-name label's Y inside
     * the header. With the label at 500, an offset of 520 shows the title and 480 hides it.
     */
    private void updateTitle(float y) {
        if (Math.abs(y) >= tvListName.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The cover follows the scroll until it has moved headViewHeight. With 840, y = 300 puts it at
     * −300 and y = 900 pins it at −840. A negative y, from a pull past the top, also falls to the
     * else branch and pins it at −840.
     */
    private void scrollCover(float y) {
        if (y >= 0 && y <= headViewHeight) {
            rlCover.setY(-y);
        } else {
            rlCover.setY(-headViewHeight);
        }
    }

    /**
     * Every adapter refresh goes through here so that share pages hide their play header while the
     * list is empty.
     */
    private void updateDataSet() {
        songAdapter.notifyDataSetChanged();
        if (isShare) {
            if (songAdapter.getCount() <= 0) {
                layoutHeaderPlaySongList.setVisibility(View.GONE);
            } else {
                layoutHeaderPlaySongList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Share pages have none of these three views, so they are left alone.
     */
    private void enableButtons(boolean enable) {
        if (!isShare) {
            ivPlay.setEnabled(enable);
            tvCollect.setEnabled(enable);
            rlShare.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending network loads and drops their references, then leaves FMBus, which
        // onCreate joined.
        super.onDestroyView();
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        if (getUserDailyOrShareDataTask != null) {
            getUserDailyOrShareDataTask.cancel(true);
            getUserDailyOrShareDataTask = null;
        }
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Cache and offline tasks only lose their references here; they are not cancelled and may
        // still deliver results.
        super.onDestroy();
        if (accountChangeReceiver != null) {
            getActivity().unregisterReceiver(accountChangeReceiver);
        }
        if (downloaderManagerNew != null) {
            downloaderManagerNew.removeOnDataUpdateListener(this);
        }
        if (insertOrUpdateTask != null) {
            insertOrUpdateTask = null;
        }
        if (initTask != null) {
            initTask = null;
        }
        if (getDataTask != null) {
            getDataTask = null;
        }
    }

    /**
     * 初始化（从本地数据库中取出数据）
     */

    private void iniWithCache() {
        // Drops the earlier InitTask without cancelling it; the new one reads the cache again.
        if (initTask != null) {
            initTask = null;
        }
        initTask = new InitTask();
        initTask.execute();
    }

    /**
     * A null or empty list leaves the adapter untouched. Otherwise it replaces all items, stops
     * endless loading and marks any songs already downloaded.
     */
    private void iniSongsToListView(List<OfflineSong> songs) {
        if (songs != null) {
            if (!songs.isEmpty()) {
                listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
                songAdapter.clear();
                songAdapter.addAll(songs);
                updateDataSet();
                matchOfflineState(songs);
            }
        }
    }

    private void startInsertOrUpdateTask(Programme programme) {
        if (insertOrUpdateTask != null) {
            insertOrUpdateTask = null;
        }
        insertOrUpdateTask = new InsertOrUpdateTask(programme);
        insertOrUpdateTask.execute();
    }

    private void startRefreshOfflineSongTask() {
        if (refreshOfflineSongTask != null) {
            refreshOfflineSongTask = null;
        }
        refreshOfflineSongTask = new RefreshOfflineSongTask();
        refreshOfflineSongTask.execute();
    }

    /**
     * Every song from the offline cache is flagged offline = 1. A null or empty result clears the
     * adapter, and the buttons are enabled either way.
     */
    private void refreshOfflineSongs(List<OfflineSong> offlineSongs) {

        this.offlineSongs = new ArrayList<OfflineSong>();
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            for (OfflineSong offlineSong : offlineSongs) {
                offlineSong.offline = 1;
                this.offlineSongs.add(offlineSong);
            }
        }

        listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        songAdapter.clear();
        LogUtils.e(TAG, "refreshOffline:" + this.offlineSongs);
        songAdapter.addAll(this.offlineSongs);
        updateDataSet();
        enableButtons(true);
    }

    private List<OfflineSong> getOfflineSongs() {
        return downloaderManagerNew.getCompletedSongs();
    }

    /**
     * 对列表中的歌曲的状态进行匹配：已下载完成的歌曲会被设置为离线状态
     */
    private void matchOfflineState(List<OfflineSong> songs) {

        // Buttons are re-enabled before the early return, so an empty list, no completed downloads
        // or a missing adapter still leaves them usable.
        checkAllOfflineThenUpdate(songs);

        List<OfflineSong> completedSongs = getOfflineSongs();
        if (songs == null || songs.isEmpty()
                || completedSongs == null || completedSongs.isEmpty()
                || songAdapter == null) {
            return;
        }
        // For each completed download only the first list item with the same sid is flagged and
        // collected; flags are only ever set here, never cleared.
        offlineSongs = new ArrayList<OfflineSong>();

        for (OfflineSong completedSong : completedSongs) {
            for (OfflineSong song : songs) {
                if (completedSong.sid.equals(song.sid)) {
                    offlineSongs.add(song);
                    song.offline = 1;
                    break;
                }
            }
        }
        updateDataSet();
        // The offline button changes only when at least one song has status 0; if every song has
        // another status it keeps its current look.
        if (!isAllPutOff(songs)) {
            updateOfflineButton(isAllOffline(songs));
        }

    }

    /**
     * True when every status-0 song is offline; songs with other statuses are not counted.
     * Statuses [0, 2] with offline [1, 0] give true, and an empty list gives true.
     */
    private boolean isAllOffline(List<OfflineSong> songs) {
        boolean isAllOffline = false;
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = songs.get(i);
            if (song.status == 0
                    && song.offline != 1) {
                return isAllOffline;
            }
        }
        return true;
    }

    /**
     * The list argument is not read; it only enables the three header buttons that exist, which on
     * share pages is none of them.
     */
    private void checkAllOfflineThenUpdate(List<OfflineSong> songs) {
        if (rlShare != null) {
            rlShare.setEnabled(true);
        }
        if (tvCollect != null) {
            tvCollect.setEnabled(true);
        }
        if (ivPlay != null) {
            ivPlay.setEnabled(true);
        }
    }

    private boolean enableOffline(List<OfflineSong> songs) {
        if (songAdapter.getCount() == 0) {
            return false;
        } else {
            for (OfflineSong song : songs) {
                if (song.status == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDeleteDialog() {
        new AlertDialogFragment.Builder(getActivity())
                .setRequestCode(REQUEST_DELETE_SHARE_SONG)
                .setMessage(R.string.delete_share_song)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this).create()
                .show(getActivity());
    }

    /**
     * Only result code −1 acts; it is taken as the confirm button. Delete looks up the song at the
     * stored position. Batch download needs a connection; when online play is not allowed it asks
     * first and downloads only on OK.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == REQUEST_DELETE_SHARE_SONG) {
            switch (resultCode) {
                case -1:
                    OfflineSong song = songAdapter
                            .getItem(songPositionToBeDelete);
                    deleteSharedSong(song.sid);
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_OFFLINE_SHARE_SONG) {
            switch (resultCode) {
                case -1:
                    if (NetworkManager
                            .isConnected(getActivity())) {
                        if (!networkManager
                                .canPlayOnline(getActivity())) {
                            new NetworkOpenTipDialog()
                                    .showOpenMobileNetDialog(
                                            getActivity(), true)
                                    .setOnDialogResultListener(
                                            new NetworkOpenTipDialog.OnDialogResultListener() {

                                                @Override
                                                public void onOkClicked() {
                                                    offlineShareSongs();
                                                }
                                            });
                        } else {
                            offlineShareSongs();
                        }
                    } else {
                        Toaster.show(getString(R.string.check_net_work));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void offlineShareSongs() {
        // The share type uses the downloader's share-specific call; any other type that reaches
        // here goes through the general list call.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            downloaderManagerNew
                    .addShareSongListToDownloadTask(offlineProgramme);
        } else {
            downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
        }
    }

    public void deleteSharedSong(String sid) {

        // Deletion always targets the fixed list id "user_share"; the song id comes from the
        // confirmed row.
        new DeleteShareSongTask("user_share", sid).start();
    }

    /**
     * Runs the delete request through ApiUtils and, on success, removes the song locally from both
     * the adapter and offlineProgramme; failures go to ErrorHandler.
     */
    private class DeleteShareSongTask extends ProgressDialogTask<String> {
        private String songListId;
        private String songId;

        public DeleteShareSongTask(String songListId, String songId) {
            super(getActivity(), R.string.deleting_song_dialog_tip);
            this.songListId = songListId;
            this.songId = songId;
        }

        @Override
        protected String run() throws Exception {
            return ApiUtils.deleteSongInSongList(songListId, songId);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(String s) throws Exception {
            super.onSuccess(s);
            // The row is found again by song id instead of reusing the stored position, so the row
            // removed is the song the server deleted.
            songAdapter.getAllItems().remove(getPositionBySongId(
                    songAdapter.getAllItems(), songId));
            updateDataSet();
            // getPlayIndicatorIndex counts one header row, so 1 is subtracted to get back an
            // adapter index: a playing song at index 4 yields 5, and row 4 is checked.
            int playingIndex = getPlayIndicatorIndex(ServiceUtils
                    .getSongInfo().sid);
            if (playingIndex != -1) {
                songAdapter.setCheckedItem(playingIndex - 1);
            } else {
                songAdapter.setCheckedItem(-1);
            }

            // Keeps the offline-bitrate copy in step so a later batch download does not include
            // the deleted song.
            if (offlineProgramme != null && offlineProgramme.songs != null) {
                int removeIndex = getPositionBySongId(offlineProgramme.songs,
                        songId);
                if (removeIndex != -1) {
                    offlineProgramme.songs.remove(removeIndex);
                }
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }

    /**
     * 判断当前歌曲是否可以播放
     *
     * @param position
     */
    private boolean checkCanPlay(int position) {
        // Any status other than 1 or 2 counts as playable, while getCanPlaySongs accepts only
        // status 0. The position must be inside the list.
        List<OfflineSong> songs = songAdapter.getAllItems();
        int status = songs.get(position).status;
        if (status == 1) {
            return false;
        } else if (status == 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shuffle play for share pages. Offline songs are used when there is no connection, or when
     * mobile play is off and Wi-Fi is absent. Otherwise one random status-0 song is chosen,
     * avoiding the playing track, and the full list is played from it.
     */
    private void playShuffleShareSongs() {
        if (songAdapter.getCount() <= 0) {
            Toaster.show("歌单中没有歌曲");
            return;
        }
        if (NetworkManager.isConnected(getActivity())) {
            if (!networkManager.getPlayOnMobile()
                    && !NetworkManager.isWifiConnected(getActivity())) {
                playShuffleShareOfflineSongs();
            } else {
                List<OfflineSong> canPlaySongs = getCanPlaySongs();
                if (canPlaySongs == null || canPlaySongs.isEmpty()) {
                    Toaster.show(getString(R.string.play_button_error_tip_no_song_can_play));
                    return;
                } else {
                    // indexOf maps the random pick within the playable subset back to its index in
                    // the adapter, which handleItemClick expects.
                    handleItemClick(songAdapter.getAllItems().indexOf(
                            canPlaySongs.get(getRandomSongPosition(canPlaySongs))), true);
                }
            }
        } else {
            playShuffleShareOfflineSongs();
        }
    }

    private void playShuffleShareOfflineSongs() {
        List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            // With no offline songs, a connection and mobile play switched off, the online
            // playable songs are still used; every other case ends with a toast.
            if (NetworkManager.isConnected(getActivity())
                    && !networkManager.getPlayOnMobile()) {
                List<OfflineSong> canPlaySongs = getCanPlaySongs();
                if (canPlaySongs == null || canPlaySongs.isEmpty()) {
                    Toaster.show("没有音乐可以播放");
                    return;
                } else {
                    handleItemClick(songAdapter.getAllItems().indexOf(
                            canPlaySongs.get(getRandomSongPosition(canPlaySongs))), true);
                }
            } else {
                Toaster.show(getString(R.string.play_button_error_tip_no_offline_song_can_play));
            }
        } else {
            // Plays only the offline songs, starting at a random one, in random order.
            playProgramme(offlineSongs,
                    getRandomSongPosition(offlineSongs), true, true);
        }
    }

    @Override
    public void onClick(View v) {
        // This is not a single else-if chain. The play branch, the creator check and the
        // description check each test v again after the main chain. When this list is already the
        // playback list, the play button toggles pause and play; otherwise it starts the first row
        // if checkCanPlay allows it.
        if (v == ivPlay) {

            if (songAdapter.getCount() <= 0) {
                Toaster.show("歌单中没有歌曲");
                return;
            } else if (isCurrentPlaying() && ServiceUtils.isPlaying()) {
                ServiceUtils.pause();
            } else if (isCurrentPlaying()) {
                ServiceUtils.play();
            } else if (checkCanPlay(0)) {
                handleItemClick(0, false);
            }
        }
        if (v == rlDownload) {
            // Downloading needs a connection. When online play is not allowed on the current
            // network, the user is asked first and the download starts only on OK.
            if (NetworkManager
                    .isConnected(getActivity())) {

                if (!networkManager
                        .canPlayOnline(getActivity())) {
                    new NetworkOpenTipDialog()
                            .showOpenMobileNetDialog(
                                    getActivity(), true)
                            .setOnDialogResultListener(
                                    new NetworkOpenTipDialog.OnDialogResultListener() {

                                        @Override
                                        public void onOkClicked() {
                                            onOfflineButtonClicked();
                                        }
                                    });
                } else {
                    onOfflineButtonClicked();
                }
            } else {
                Toaster.show(getString(R.string.check_net_work));
            }
        } else if (v == tvCollect) {
            onCollectButtonClicked();
        } else if (v == rlShare) {
            onShareButtonButtonClicked();
        } else if (v == tvClickLogin) {
            intentToLoginActivity();
        } else if (v == rlBack) {
            getActivity().finish();
        } else if (v == rlActionBar) {
            // A tap on the action bar scrolls the list back to its top.
            listView.smoothScrollToPosition(0);
        }
        if (v == tvCreator) {
            if (TextUtils.isEmpty(creatorId)) {
                return;
            }
            UIUtils.startUserSongListActivity(getActivity(), creatorId,
                    creatorName);
        }
        if (v == tvDesc || v == tvListName) {
            showDescDialog();
        }
    }

    /**
     * Sizes the description pop once. The blurred cover is 0.813 of the screen width, and the
     * cover is square and inset by the margin on both sides: 1080 px with a 48 px margin gives 984
     * × 984. The pop action bar sits below the status bar.
     */
    private void initDescPop(View view) {
        if (descView == null) {
            descView = new ProgrammeDescView(getActivity(), view);
        }
        ivBlurCoverPop = (ImageView) descView.getPopView().findViewById(
                R.id.iv_cover_blur_pop);
        ivCoverPop = (ImageView) descView.getPopView().findViewById(
                R.id.iv_cover_pop);

        tvTitlePop = (TextView) descView.getPopView().findViewById(
                R.id.tv_title_pop);
        tvDescPop = (TextView) descView.getPopView().findViewById(
                R.id.tv_desc_pop);
        actionBarPop = descView.getPopView().findViewById(R.id.action_bar_pop);
        svDesc = (NestedScrollView) descView.getPopView().findViewById(
                R.id.sv_desc);
        ivBlurCoverPop.getLayoutParams().height = (int) (MiscUtils.getScreenWidth() * blurWHScale);

        int margin = (int) getResources().getDimension(R.dimen.margin_desc_cover);
        ViewGroup.LayoutParams layoutParams = ivCoverPop.getLayoutParams();
        layoutParams.height = MiscUtils.getScreenWidth()
                - 2 * margin;
        ivCoverPop.getLayoutParams().width = MiscUtils.getScreenWidth()
                - 2 * margin;

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) actionBarPop
                .getLayoutParams();
        layoutParams3.topMargin = MiscUtils.getStatusBarHeight();
    }

    private void setPopData(SimpleProgramme simpleProgramme) {
        // A null title or description is shown as an empty string; the cover is loaded twice,
        // blurred and plain.
        BlurUtils.setBlurImage(getContext(), simpleProgramme.cover, ivBlurCoverPop, blurRadius);
        ImageUtils.displayImage(
                getActivity(),
                simpleProgramme.cover, ivCoverPop,
                R.drawable.bg_cover_default);

        tvTitlePop
                .setText(TextUtils.isEmpty(simpleProgramme.title) ? ""
                        : simpleProgramme.title);
        tvDescPop
                .setText(TextUtils.isEmpty(simpleProgramme.description) ? ""
                        : simpleProgramme.description);
    }

    private void showDescDialog() {
        if (descView == null) {
            descView = new ProgrammeDescView(getActivity(), view);
        }
        descView.show();
    }

    /**
     * Collects status-0 items in list order; an empty adapter gives an empty list.
     */
    private List<OfflineSong> getCanPlaySongs() {
        List<OfflineSong> canPlaySongs = new ArrayList<OfflineSong>();
        List<OfflineSong> songs = songAdapter.getAllItems();
        int size = songs.size();
        for (int index = 0; index < size; index++) {
            OfflineSong song = songs.get(index);
            if (song.status == 0) {
                canPlaySongs.add(song);
            }
        }
        return canPlaySongs;
    }

    /**
     * Returns 0 for lists of size 0 or 1, or when no track is playing (a null or non-positive id).
     * Otherwise it draws uniformly until the pick differs from the playing track: with three songs
     * and the second one playing, the result is 0 or 2. A track id that is not numeric makes
     * Integer.parseInt throw.
     */
    private int getRandomSongPosition(List<OfflineSong> songs) {
        Random random = new Random();
        int position = 0;
        if (songs == null || songs.isEmpty() || songs.size() <= 1) {//如果歌单列表中只有1首歌，则播放第一首
            position = 0;
        } else if (ServiceUtils.getTrackId() == null || Integer.parseInt(ServiceUtils.getTrackId()) <= 0) {//没有正在播放的歌曲时播放第一首
            position = 0;
        } else {//除当前播放的歌曲之外，随机播放
            do {
                position = random.nextInt(songs.size());
            } while (ServiceUtils.getTrackId().equals(songs.get(position).sid));
        }
        return position;
    }

    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        List<OfflineSong> songs = songAdapter.getAllItems();
        for (OfflineSong song : songs) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }
        return offlineSongs;
    }

    /**
     * 将列表中需要离线的歌曲加入到下载列表中
     */
    private void onOfflineButtonClicked() {
        // On mobile data a warning is shown but the download still goes ahead.
        if (NetworkManager.isMobileConnected(getActivity())) {
            Toaster.show(getString(R.string.using_mobile_network_download));
        }
        final FragmentActivity activity = getActivity();
        // Nothing happens without a positive programme id and an attached activity. The statistics
        // event is chosen by type before the free-space check.
        if (programmeId > 0 && activity != null) {

            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线私人歌单");
            }
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                StaticsUtils
                        .recordEvent(FMApp.getFMApp(), "sharedSongsOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线用户分享的歌曲歌单");
            }
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线普通歌单");
            }
            if (!OfflineUtils.hasFreeSpace(activity)) {
                Toaster.showShort(activity,
                        R.string.error_download_no_free_space);
                return;
            }

            // offlineProgramme is set only by the network fetches, so a page filled solely from a
            // cache reports that the list is empty.
            if (offlineProgramme != null) {

                // Daily lists get their date title and per-day id before the checks and before
                // being handed to the downloader.
                setUserDailyTitleAndId();

                // The "nothing to download" test uses the adapter items, while the "already all
                // offline" test uses offlineProgramme's songs.
                if (isNoSongCanOffline()) {
                    Toaster.show(getString(R.string.toast_no_song_can_offline));
                    return;
                } else if (isAllOffline(offlineProgramme.songs)) {
                    Toaster.show("该歌单已全部离线");
                    return;
                } else {
                    Toaster.show("开始离线歌单 " + offlineProgramme.title);
                }

                downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
            } else {
                Toaster.showShort(getActivity(),
                        "对不起，歌单为空，无法离线");
            }
        }

    }

    /**
     * True when no adapter item has status 0, which includes an empty list.
     */
    private boolean isNoSongCanOffline() {
        List<OfflineSong> offlineSongs = songAdapter.getAllItems();
        for (OfflineSong song : offlineSongs) {
            if (song.status == 0) {
                return false;
            }
        }
        return true;
    }

    private void setUserDailyTitleAndId() {
        //处理离线时，每日歌单的标题和歌单的ID
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                && offlineProgramme != null) {
            // The title becomes the daily label plus the list date as year.month.day, and the id
            // is computed by TimeUtils from the same updatedTime.
            offlineProgramme.title = getString(R.string.programme_detail_user_daily) + getFormattedTime(offlineProgramme.updatedTime);
            offlineProgramme.id = TimeUtils.getUserDailyProgrammeId(offlineProgramme.updatedTime);
        }

    }

    /**
     * Parses the server time with pattern yyyy-MM-dd HH:mm:ss and returns the date part as
     * zero-padded year, month and day joined by dots. A null or empty time gives "". A parse
     * failure shows a toast and falls back to the current time.
     */
    private String getFormattedTime(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date parsedDate = new Date();
        String origanlTime = time;
        try {
            parsedDate = sdf.parse(origanlTime);
        } catch (ParseException e) {
            Toaster.show("私人歌单，解析服务端时间有误");
        }
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy",
                Locale.getDefault());
        sdfYear.format(parsedDate);
        String year = sdfYear.format(parsedDate);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM",
                Locale.getDefault());
        sdfMonth.format(parsedDate);
        String month = sdfMonth.format(parsedDate);

        SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
        sdfDay.format(parsedDate);
        String day = sdfDay.format(parsedDate);

        return year + "." + month + "." + day;
    }

    private void onCollectButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The task receives the requested state and writes it to the flag only on success.
            final boolean isCollected = !simpleProgramme.isCollected;
            new CollectTask(simpleProgramme.id, isCollected)
                    .execute();
            // The statistics event records the requested direction as soon as the task is started,
            // before the server has answered.
            if (isCollected) {
                StaticsUtils.recordEvent(activity, "collect_programme",
                        String.valueOf(simpleProgramme.id));
            } else {
                StaticsUtils.recordEvent(activity, "uncollect_programme",
                        String.valueOf(simpleProgramme.id));
            }
        }
    }

    /**
     * Packs id, type, title and cover into ShareData with up to the first three song titles. In i
     * + 1 + "." the integer sum is taken before concatenation, so two songs A and B give
     * "1.A\n2.B\n".
     */
    private void onShareButtonButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ShareData data = new ShareData();
            data.playListId = simpleProgramme.id;
            data.playListType = programmeType;
            data.playListName = simpleProgramme.title;
            data.playListCover = simpleProgramme.cover;
            data.threeSongInSongList = "";
            List<OfflineSong> songs = songAdapter
                    .getAllItems();
            if (!songs.isEmpty()) {
                int size = songs.size();
                for (int i = 0; i < size && i <= 2; i++) {
                    data.threeSongInSongList += i + 1 + "."
                            + songs.get(i).title + "\n";
                }

            }
            ShareDialogFragment.show(activity, 2, data);
        }
    }

    /**
     * The pause icon shows only while this list is the playback list and it is playing. Share
     * pages skip the icon but still refresh the adapter.
     */
    private void updatePlayingState() {
        if (isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                if (!isShare) {
                    ivPlay.setImageResource(R.drawable.btn_songlist_cover_pause);
                }
            } else {
                if (!isShare) {
                    ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
                }
            }
        } else {
            if (!isShare) {
                ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
            }
        }
        if (songAdapter != null) {
            updateDataSet();
        }
    }

    private boolean isCurrentPlaying() {
        // Both type and id must match. Share lists use id 112 from handleBundle, so they match
        // only a playback list started with that id.
        return playbackListManager.getPlaybackListType() == programmeType
                && playbackListManager.getPlaybackListId() == programmeId;
    }

    /**
     * Track changes move the checked row and copy the track's like state into the matching item.
     */
    @Override
    public void updateMeta(String sid, String title, String singers, boolean like, boolean isLike) {
        updatePlayIndicator();
        changeRedHeart(sid, like);
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (songAdapter != null) {
            updateDataSet();
        }
        updatePlayingState();
    }

    @Override
    public void updateServiceConnected() {
        updatePlayIndicator();
        updatePlayingState();
    }

    @Override
    public void updateServiceDisconnected() {
        updatePlayIndicator();
        updatePlayingState();
    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    /**
     * Hides the collect button and tells the adapter when the arguments mark the list as made by
     * the user; the adapter is told either way.
     */
    private void checkIsUserMake() {
        Bundle bundle = getArguments();
        boolean isUserMake = bundle.getBoolean("is_user_make", false);
        if (isUserMake) {
            tvCollect.setVisibility(View.GONE);
            if (songAdapter != null) {
                songAdapter.setIsUserMake(true);
            }
        } else {
            if (songAdapter != null) {
                songAdapter.setIsUserMake(false);
            }
        }
    }

    private void updateHeaderUIByProgramme(SimpleProgramme programme) {
        // A null programme changes nothing. Share pages only update the song count in their
        // compact header; the rest fills the common header.
        if (programme != null) {

            creatorId = programme.creator == null ? null : programme.creator.id;
            creatorName = programme.creator == null ? null : programme.creator.name;
            if (!isShare) {
                updateCollectButton();

                // 标题
                tvListName.setText(programme.title);

                // 制作人信息
                com.talderex.radio.apimodel.Creator creator = programme.creator;
                if (creator != null) {
                    String avatar = creator.picture;
                    if (avatar != null) {
                        ImageUtils.displayImage(avatar, ivAvatar);
                    }
                    String name = creator.name;
                    tvCreator.setText(name == null ? "" : name);
                }

                // 歌曲数量
                if (programme.songsCount == 0) {
                    tvSongsCount.setVisibility(View.GONE);
                } else {
                    // A song count of 0 hides the label; otherwise it is formatted with the count
                    // string resource and shown.
                    String songsCount = String
                            .format(getResources().getString(
                                            R.string.string_text_list_count),
                                    programme.songsCount);
                    tvSongsCount.setText(songsCount);
                    tvSongsCount.setVisibility(View.VISIBLE);
                }

                String createdTime = TextUtils.isEmpty(programme.createdTime) ? ""
                        : String.format(getResources().getString(
                                R.string.string_text_list_date), programme.createdTime);
                tvCreateDate.setText(createdTime);

                // 歌单简介
                String description = TextUtils.isEmpty(programme.description) ? ""
                        : programme.description;
                tvDesc.setText(description);

                // 封面
                BlurUtils.setBlurImage(getContext(), simpleProgramme.cover, ivCover, blurRadius);

                // The cover color, when present, becomes the adapter's selection color.
                if (songAdapter != null
                        && !TextUtils.isEmpty(programme.coverColor)) { // 选中色设置
                    songAdapter.setSelectColor(programme.coverColor);
                }
                setPopData(programme);
                // The action bar title is hidden here and shown again by updateTitle once the list
                // is scrolled far enough.
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText(programme.title);

                // canCollect overrides the visibility set by checkIsUserMake; GetDataTask later
                // applies updateIsMake on top.
                if (programme.canCollect) {// 是否可以收藏
                    tvCollect.setVisibility(View.VISIBLE);
                } else {
                    tvCollect.setVisibility(View.GONE);
                }
            } else {
                layoutHeaderPlaySongList.setSongCount(programme.songsCount);
            }
        }
    }

    /**
     * Assigns every common header view field and their click listeners, so it must run before any
     * code touching them. It also creates and registers the login receiver, which onDestroy later
     * unregisters.
     */
    protected View getHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(
                R.layout.programme_info_list_header_common, null, false);
        rlInfoHead = (RelativeLayout) headerView
                .findViewById(R.id.rlInfoHead);
        // Measures the header block with unspecified size so it has its natural dimensions before
        // being added to the list.
        rlInfoHead.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 初始化头像显示区域
        tvSongsCount = (TextView) headerView
                .findViewById(R.id.tv_count);
        tvCreateDate = (TextView) headerView
                .findViewById(R.id.tv_data);
        tvTag = (TextView) headerView.findViewById(R.id.tv_tag);
        tvDesc = (TextView) headerView
                .findViewById(R.id.tv_desc);
        tvDesc.setOnClickListener(this);
        tvClickLogin = (TextView) headerView
                .findViewById(R.id.tv_click_login);
        tvClickLogin.setOnClickListener(this);
        ivPlay = (ImageView) headerView
                .findViewById(R.id.ivPlay);
        ivDate = (ImageView) headerView
                .findViewById(R.id.ivDate);
        tvListName = (TextView) headerView
                .findViewById(R.id.tv_programme_title);
        tvCreator = (TextView) headerView
                .findViewById(R.id.tvSonglistMaker);
        ivAvatar = (CircleImageView) headerView
                .findViewById(R.id.ivAvatar);
        // 播放按钮初始显示为暂停图标
        ivPlay.setImageResource(R.drawable.btn_songlist_cover_pause);
        ivPlay.setOnClickListener(this);
        tvCreator.setOnClickListener(this);
        tvListName.setOnClickListener(this);
        // 收藏等功能按钮区域
        tvCollect = (TextView) headerView
                .findViewById(R.id.tv_collect);
        rlDownload = (RelativeLayout) headerView
                .findViewById(R.id.rlDownload);
        ivDownload = (ImageView) headerView
                .findViewById(R.id.ivDownload);
        rlShare = (RelativeLayout) headerView
                .findViewById(R.id.rlShare);
        tvCollect.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        // The tag label is pushed down by the status bar height so it clears the translucent top
        // area.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTag.getLayoutParams();
        layoutParams.topMargin += MiscUtils.getStatusBarHeight();
        // Both daily types show a generated date picture beside the title.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            ivDate.setImageBitmap(DatePictureFactory
                    .getImage(getActivity(), 1.0f));
        }

        if (FMApp.getFMApp().getAccountManager().isLogin()) {
            hideLoginButtonTip();
        } else {
            showLoginButtonTip();
        }
        accountChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // After a successful login the login tip is hidden and an online list is fetched
                // again: type 14 by the daily request, the others by the detail request.
                if (action.equals("com.talderex.radio.login.state.change")) {
                    // A logout broadcast is ignored; only a successful login hides the tip and
                    // reloads data.
                    boolean isLogin = intent.getBooleanExtra("extra_is_login", false);
                    if (isLogin) {
                        hideLoginButtonTip();

                        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                            startGetUserDailyOrShareDataTask();
                        } else if (!isOffline) {
                            startGetDataTask();
                        }
                    }
                }
            }
        };
        registerAccountChangeReceiver();
        return headerView;

    }

    /**
     * Builds a new compact header on each call and stores it in layoutHeaderPlaySongList, so the
     * field holds the instance built last. Its shuffle button runs playShuffleShareSongs and its
     * batch button asks to download all songs.
     */
    private View getHeaderViewShare() {
        layoutHeaderPlaySongList = new LayoutHeaderPlaySongList(getActivity());
        layoutHeaderPlaySongList
                .setOnShuffleButtonClickListener(new LayoutHeaderPlaySongList.OnShuffleButtonClickListener() {

                    @Override
                    public void onClick() {
                        playShuffleShareSongs();
                    }
                });
        layoutHeaderPlaySongList
                .setBatchListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showOfflineShareSongDialog();
                    }
                });
        return layoutHeaderPlaySongList;
    }

    private void showOfflineShareSongDialog() {
        new AlertDialogFragment.Builder(getActivity())
                .setRequestCode(REQUEST_OFFLINE_SHARE_SONG)
                .setMessage(R.string.offline_share_song).setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm).setCancelable(false)
                .setListener(this).create().show(getActivity());
    }

    private void registerAccountChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.login.state.change");
        // Registered on the activity, not the fragment, so it must be unregistered against the
        // same activity in onDestroy.
        getActivity().registerReceiver(accountChangeReceiver, filter);
    }

    private void showLoginButtonTip() {
        tvClickLogin.setVisibility(View.VISIBLE);
        updateLoginButtonTip();
    }

    private void hideLoginButtonTip() {
        tvClickLogin.setVisibility(View.GONE);
    }

    private void intentToLoginActivity() {
        GuideDialogUtils.showLoginDialog(getActivity(), 0, false, null);
    }

    private void updateLoginButtonTip() {
        // Types 14 and 15 get the private-list tip and types 12 and 13 the shared-song tip; any
        // other type hides the tip even when the user is logged out.
        switch (programmeType) {
            case 15:
            case 14:
                tvClickLogin
                        .setText(getString(R.string.user_login_tip_private));
                break;
            case 12:
            case 13:
                tvClickLogin
                        .setText(getString(R.string.user_login_tip_share_song));
                break;

            default:
                hideLoginButtonTip();
                break;
        }
    }

    private String getFormattedDuration(int duration) {
        String formattedDuration = "";
        int oneDay = 24 * 60 * 60;
        int oneHour = 60 * 60;
        int oneMinute = 60;
        int oneSecond = 1;

        int day = duration / oneDay;
        int durationDay = duration - day * oneDay;
        int hour = durationDay / oneHour;
        int durationHour = durationDay - hour * oneHour;
        int minute = durationHour / oneMinute;
        int durationMinute = durationHour - minute * oneMinute;
        int second = durationMinute / oneSecond;

        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day);
            sb.append(getString(R.string.programme_desc_for_user_daily_and_share_duration_day));
        }
        if (hour > 0) {
            sb.append(hour);
            sb.append(getString(R.string.programme_desc_for_user_daily_and_share_duration_hour));
        }
        if (minute > 0) {
            sb.append(minute);
            sb.append(getString(R.string.programme_desc_for_user_daily_and_share_duration_minute));
        }
        if (second > 0) {
            sb.append(second);
            sb.append(getString(R.string.programme_desc_for_user_daily_and_share_duration_second));
        }
        formattedDuration = sb.toString();
        return formattedDuration;
    }

    /**
     * A song marked offline that cannot play online is played from the offline songs only. Its new
     * index is the last offline item with the same sid: tapping C in [A offline, B, C offline]
     * plays [A, C] from index 1. With Wi-Fi or allowed online play the full list plays. On mobile
     * data without permission the user is asked first, and the full list plays on OK. With no
     * connection at all a toast is shown.
     */
    private void handleItemClick(int position, boolean isRandom) {
        List<OfflineSong> songs = songAdapter.getAllItems();
        boolean isSongOffline = songs.get(position).isOffline();
        if (isSongOffline && !networkManager.canPlayOnline(getActivity())) {
            List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
            if (offlineSongs != null && !offlineSongs.isEmpty()) {

                String selectedSongId = songAdapter.getAllItems()
                        .get(position).sid;
                int newPosition = 0;
                int neSize = offlineSongs.size();
                for (int index = 0; index < neSize; index++) {
                    if (offlineSongs.get(index).sid.equals(selectedSongId)) {
                        newPosition = index;
                    }
                }
                playProgramme(offlineSongs,
                        newPosition, true, isRandom);
            } else {
                Toaster.show("离线歌曲列表为空");
            }
        } else if (NetworkManager
                .isWifiConnected(getActivity())
                || networkManager
                .canPlayOnline(getActivity())) {
            playProgramme(songAdapter.getAllItems(),
                    position, false, isRandom);
        } else if (NetworkManager
                .isMobileConnected(getActivity())
                && !networkManager.canPlayOnline(getActivity())) {
            new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(),
                    false).setOnDialogResultListener(
                    new NetworkOpenTipDialog.OnDialogResultListener() {

                        @Override
                        public void onOkClicked() {
                            playProgramme(songAdapter.getAllItems(),
                                    position, false, isRandom);
                        }
                    });
        } else {
            if (!NetworkManager
                    .isConnected(getActivity())) {
                Toaster.show(getString(R.string.check_net_work));
            }
        }
    }

    /**
     * An empty or null list only shows a toast. The mobile-data warning is shown only for online
     * playback. The play order stored afterwards is 1 for shuffle and 0 for in order.
     */
    private void playProgramme(List<OfflineSong> offlineSongs, int position,
            boolean isOffline, boolean isRandom) {
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            if (NetworkManager.isMobileConnected(getActivity())
                    && !isOffline) {
                Toaster.show(getString(R.string.using_mobile_network));
            }
            List<Songs.Song> songs = Converter
                    .convertOfflineSongListToSongList(offlineSongs);
            for (Songs.Song song : songs) {
                LogUtils.e(TAG, "islike:" + song.isLike() + " offline:"
                        + song.offline + " status:" + song.status
                        + " title:" + song.title + "singers:" + song.singers
                        + " partnerSourcesJson:" + song.partnerSourcesJson);
            }
            // The playback list is switched to this type with the converted songs and start index,
            // stamped with the current time and the header programme.
            playbackListManager.switchToOnLineProgramme(programmeType,
                    songs, position, System.currentTimeMillis(), simpleProgramme, activityListener);
            if (isFromSearch) {
                StaticsUtils.recordEvent(getActivity(),
                        "play_search_programme",
                        String.valueOf(simpleProgramme.id));
            }
            SharePreferenceForSongListPlayOrder.setOrder(isRandom ? 1 : 0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    private void updatePlayIndicator() {

        // Only the listed types and share pages mark the playing row. A missing track gives −1,
        // clamped to 0, minus 1 = −1, which clears the mark; a song at adapter index 2 behind one
        // header gives 3 − 1 = 2.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || isShare) {
            String currentTrackId = ServiceUtils.getTrackId();
            int currentIndex = getPlayIndicatorIndex(currentTrackId);
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            songAdapter.setCheckedItem(currentIndex - 1);
        } else {
            songAdapter.setCheckedItem(-1);
        }
    }

    private int getPlayIndicatorIndex(String currentTrackId) {
        int currentPlaylist = ServiceUtils.getPlayListId();
        // The service's playlist id must equal simpleProgramme.id; otherwise no row is marked even
        // when the same song is in the list.
        if (currentTrackId == null || simpleProgramme.id != currentPlaylist) {
            return -1;
        }
        List<OfflineSong> songs = songAdapter.getAllItems();
        if (songs != null && songs.size() > 0)
            for (int i = 0; i < songs.size(); i++) {
                if (currentTrackId.equals(songs.get(i).sid)) {
                    // The returned index includes the header rows, so callers subtract one.
                    return i + listView.getHeaderViewsCount();
                }
            }
        return -1;
    }

    private void updateCollectButton() {

        if (simpleProgramme == null) {
            return;
        }
        // The collected and uncollected states differ in background, label and text color; a null
        // programme leaves the button unchanged.
        if (simpleProgramme.isCollected) {
            tvCollect
                    .setBackgroundResource(R.drawable.bg_list_detail_collected);

            tvCollect.setText(R.string.string_text_collected);
            tvCollect
                    .setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvCollect
                    .setBackgroundResource(R.drawable.bg_list_detail_uncollect);

            tvCollect.setText(R.string.string_text_collect);
            tvCollect
                    .setTextColor(getResources().getColor(
                            R.color.color_large_title));
        }
    }

    private void updateOfflineButton(boolean isOfflineButtonEnable) {
        // True marks the list as fully downloaded and disables the download button. False only
        // swaps the icon and leaves the enabled state as it was. Share pages switch the batch
        // label instead.
        if (isOfflineButtonEnable) {
            if (ivDownload != null) {
                ivDownload.setImageResource(R.drawable.btn_offline_done_selector);
            }
            if (rlDownload != null) {
                // 如若歌单离线完毕后不能再次进行点击离线按钮
                rlDownload.setEnabled(false);
            }
        } else {
            if (ivDownload != null) {
                ivDownload.setImageResource(R.drawable.btn_offline_selector);
            }
        }

        if (isShare) {
            if (isOfflineButtonEnable) {
                layoutHeaderPlaySongList
                        .setBatchText(getResources().getString(
                                R.string.offline_programme_red_heart_done));
            } else {
                layoutHeaderPlaySongList.setBatchText(getResources().getString(
                        R.string.offline_all));
            }
        }
    }

    /**
     * True when no song has status 0, including an empty list; matchOfflineState then leaves the
     * offline button alone.
     */
    private boolean isAllPutOff(List<OfflineSong> songs) {
        for (OfflineSong song : songs) {
            if (song.status == 0) {
                return false;
            }
        }
        return true;
    }

    private void updateCollect(boolean isCollect) {
        updateCollectButton();
        // Only when this list is being played is the playback manager told the new collect state;
        // the broadcast goes out every time.
        if (ServiceUtils.getPlayListId() == simpleProgramme.id) {
            playbackListManager.updateCollected(isCollect);
        }
        notifyProgramme(simpleProgramme.id, isCollect);
    }

    /**
     * Broadcasts the programme id and collect flag under the action and extra keys shown, so any
     * listener must use the same strings.
     */
    private void notifyProgramme(int programmeId, boolean isCollect) {
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", programmeId);
        intent.putExtra("com.talderex.radio.extra_key_1", isCollect);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Both requests are reduced to one code: collect returns the API's integer, while uncollect
     * maps true to 0 and false to 1. Code 0 counts as success in both directions.
     */
    private class CollectTask extends ProgressDialogTask<Integer> {

        private int pid;
        private boolean collect;

        public CollectTask(int pid,
                boolean collect) {
            super(getActivity(),
                    R.string.collect_operate_dialog_tip);
            this.pid = pid;
            this.collect = collect;

        }

        @Override
        public Integer run() throws Exception {
            return this.collect ? newFMApi.collectProgramme(String
                    .valueOf(pid)) : (newFMApi
                            .unCollectProgramme(pid) ? 0 : 1);
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            super.onException(ex);
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(Integer success) throws Exception {
            super.onSuccess(success);
            if (this.collect) {
                // On collect, 1 shows one message and any other non-zero value a failure message.
                // On uncollect, 1 shows the failure message.
                if (success == 1) {
                    Toaster.showShort(getActivity(),
                            R.string.complicate_collect_programme);
                } else if (success != 0) {
                    Toaster.showShort(getActivity(),
                            R.string.collect_programme_failed);
                }
            } else {
                if (success == 1) {
                    Toaster.showShort(getActivity(),
                            R.string.uncollect_programme_failed);
                }
            }
            // Only success updates the flag and count, e.g. 10 becomes 11 on collect and 9 on
            // uncollect, then the button, playback manager and broadcast follow.
            if (success == 0) {
                simpleProgramme.isCollected = collect;
                simpleProgramme.collectedCount = collect ? simpleProgramme.collectedCount + 1
                        : simpleProgramme.collectedCount - 1;
                updateCollect(collect);
            }

        }
    }

    /**
     * Cancels the previous load before starting one, so at most one detail request is tracked at a
     * time.
     */
    private void startGetDataTask() {
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    private void startGetUserDailyOrShareDataTask() {
        // Unlike startGetDataTask, this checks the connection first and only shows a toast when
        // there is none.
        if (NetworkManager
                .isConnected(getActivity())) {
            if (getUserDailyOrShareDataTask != null) {
                getUserDailyOrShareDataTask.cancel(true);
                getUserDailyOrShareDataTask = null;
            }
            getUserDailyOrShareDataTask = new GetUserDailyOrShareDataTask();
            getUserDailyOrShareDataTask.execute();
        } else {
            Toaster.show(getString(R.string.check_net_work));
        }
    }

    private class GetUserDailyOrShareDataTask extends ProgressDialogTask<Programme> {

        public GetUserDailyOrShareDataTask() {
            super(getActivity(),
                    R.string.refreshing_user_daily_song_list_dialog_tip);
        }

        @Override
        protected void onPreExecute() throws Exception {
            listView.showFooterRefreshing();
        }

        @Override
        public Programme run() throws Exception {
            Programme programme = null;
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                programme = getUserShareProgramme();
            } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                programme = getUserDailyProgramme();
            }

            // The fetched object replaces the header data. Share types again get id 112, keeping
            // simpleProgramme.id equal to programmeId for the playing-row check.
            simpleProgramme = programme;
            if (isShare) {
                simpleProgramme.id = 112;
            }
            // 同步创建者名称
            if (programme.creator != null && simpleProgramme.creator != null) {
                simpleProgramme.creator.name = programme.creator.name;
            }
            // 同步收藏状态
            if (simpleProgramme.isCollected != programme.isCollected) {
                simpleProgramme.isCollected = programme.isCollected;
            }

            return programme;
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            super.onException(ex);
            // The empty view appears only when nothing from the cache is already on screen.
            if (songAdapter.getCount() == 0) {
                setNoDataView();
            }
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            super.onSuccess(programme);
            // 服务端返回空歌单时显示空视图
            if (programme.songs.isEmpty()) {
                // An empty server list shows the empty view, but the cache write below still runs.
                noDataView.setData(new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        getContext().getString(R.string.empty_view_not_data)));
                setNoDataView();
            }
            // Songs go straight into the adapter only when it is empty. In every case the cache
            // write below is followed by an InitTask reload, which replaces the adapter content
            // with the stored copy.
            if (songAdapter.getCount() == 0) {
                iniSongsToListView(programme.songs);
            }
            startInsertOrUpdateTask(programme);
            // The header is updated only while the fragment still has a view.
            if (getView() != null) {
                updateHeaderUIByProgramme(simpleProgramme);
            }
            updatePlayingState();

        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Runs after success or failure: stops endless loading, enables buttons, refreshes the
            // checked row and hides the footer spinner.
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
            enableButtons(true);
            updatePlayIndicator();
            listView.hideFooterRefreshing();
        }

        /**
         * One request when both bitrates are equal; with online 128 and offline 320 the same list
         * is fetched twice, and the offline copy goes to offlineProgramme.
         */
        private Programme getUserDailyProgramme() throws ApiError, IOException {
            int onlineKbps = qualityManager
                    .getOnlineKbps();
            int offlineKbps = qualityManager
                    .getOfflineKbps();
            Programme programme = ApiUtils
                    .getProgrammeUserDaily(onlineKbps);
            if (onlineKbps != offlineKbps) {
                offlineProgramme = ApiUtils
                        .getProgrammeUserDaily(offlineKbps);
            } else {
                offlineProgramme = programme;
            }
            setUpdatedTime(programme);
            return programme;
        }

        private Programme getUserShareProgramme() throws ApiError, IOException {
            int onlineKbps = qualityManager
                    .getOnlineKbps();
            int offlineKbps = qualityManager
                    .getOfflineKbps();
            Programme programme = ApiUtils.getProgrammeShare(onlineKbps);
            if (onlineKbps != offlineKbps) {
                offlineProgramme = ApiUtils.getProgrammeShare(offlineKbps);
            } else {
                offlineProgramme = programme;
            }
            setUpdatedTime(programme);
            return programme;
        }
    }

    /**
     * Detail load for ordinary lists. It replaces simpleProgramme, refreshes the header, and
     * writes the result to the cache, whose reload then fills the list.
     */
    private class GetDataTask extends SafeAsyncTask<Programme> {

        public GetDataTask() {
        }

        @Override
        protected void onPreExecute() throws Exception {
            listView.showFooterRefreshing();
        }

        @Override
        public Programme call() throws Exception {
            return getOnLineProgramme();
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            // Failures show the empty view only when nothing from the cache is on screen.
            if (songAdapter.getCount() == 0) {
                setNoDataView();
            }
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            // 服务端返回空歌单时显示空视图
            if (programme.songs.isEmpty()) {
                // An empty list from the server shows the empty view while the header is still
                // updated.
                noDataView.setData(new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        getContext().getString(R.string.empty_view_not_data)));
                setNoDataView();
            }

            // The fetched Programme becomes the header data for later collect, share and playback
            // calls.
            simpleProgramme = programme;
            // 同步创建者名称
            simpleProgramme.creator.name = programme.creator.name;
            // 同步创建者头像
            simpleProgramme.creator.picture = programme.creator.picture;
            // 同步收藏状态
            if (simpleProgramme.isCollected != programme.isCollected) {
                simpleProgramme.isCollected = programme.isCollected;
            }
            updateHeaderUIByProgramme(simpleProgramme);
            if (songAdapter.getCount() == 0) {
                iniSongsToListView(programme.songs);
            }
            startInsertOrUpdateTask(programme);
            // Hides the collect button when the logged-in user created the list, overriding the
            // visibility set from canCollect.
            String creatorId = programme.creator.id;
            // 自己创建的歌单不显示收藏按钮
            updateIsMake(creatorId);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // An empty list only enables the header buttons. A filled one stops endless loading
            // and marks the playing row; the footer spinner is hidden either way.
            if (songAdapter.getCount() <= 0) {
                checkAllOfflineThenUpdate(songAdapter.getAllItems());
            } else {
                listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
                updatePlayIndicator();
            }
            listView.hideFooterRefreshing();
        }

        /**
         * Same two-bitrate scheme as the daily and share fetches, keyed by the header programme's
         * id; it also stores the list's updated time on the playback manager.
         */
        private Programme getOnLineProgramme() throws ApiError, IOException {
            int onlineKbps = qualityManager
                    .getOnlineKbps();
            int offlineKbps = qualityManager
                    .getOfflineKbps();
            Programme programme = ApiUtils.getProgrammeDetail(
                    simpleProgramme.id, onlineKbps);
            if (onlineKbps != offlineKbps) {
                offlineProgramme = ApiUtils.getProgrammeDetail(
                        simpleProgramme.id, offlineKbps);
            } else {
                offlineProgramme = programme;
            }

            setUpdatedTime(programme);
            LogUtils.e(TAG, "getOnLineProgramme====>");
            return programme;
        }
    }

    /**
     * Reads the downloaded songs for programmeId from the offline cache; the result replaces the
     * adapter content via refreshOfflineSongs.
     */
    private class RefreshOfflineSongTask extends
            SafeAsyncTask<List<OfflineSong>> {

        public RefreshOfflineSongTask() {

        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public List<OfflineSong> call() throws Exception {
            return ProgrammeCacheHelper
                    .getOfflineSongsByProgrammeId(programmeId);
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            refreshOfflineSongs(songs);
            updatePlayIndicator();
        }
    }

    /**
     * Writes the fetched programme to the cache, then on success reloads the list from the cache
     * through iniWithCache.
     */
    private class InsertOrUpdateTask extends SafeAsyncTask<Void> {
        private Programme programme;

        public InsertOrUpdateTask(Programme programme) {
            this.programme = programme;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Void call() throws Exception {
            ProgrammeCacheHelper.insertOrUpdateCache(programme, false);
            return null;
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            super.onSuccess(v);
            iniWithCache();
        }
    }

    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            // Re-checks existence on the worker, so a missing cache entry gives null, which
            // iniSongsToListView ignores.
            return ProgrammeCacheHelper.isExist(programmeId) ? ProgrammeCacheHelper
                    .getSongsByProgrammeId(programmeId) : null;
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), ex);
        }

        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            // The empty view is hidden only when the cache held songs.
            if (songs != null && !songs.isEmpty()) {
                hideNoDataView();
            }
            iniSongsToListView(songs);
        }
    }

    private void setUpdatedTime(Programme programme) {
        // Called inside each fetch, so the playback manager's updated time follows the
        // online-bitrate copy.
        playbackListManager.setUpdatedTime(programme.updatedTime);
    }

    private void updateIsMake(String creatorId) {
        AccountManager accountManager = FMApp.getFMApp().getAccountManager();

        // Logged-out users always see the button; logged-in users lose it when their user id
        // equals the creator id.
        if (accountManager.isLogin()) {

            String userId = accountManager.getUserId();
            if (creatorId.equals(userId)) {
                tvCollect.setVisibility(View.GONE);

            } else {
                tvCollect.setVisibility(View.VISIBLE);

            }
        } else {
            tvCollect.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns the index of the first song with this sid, or −1 when none matches.
     */
    private int getPositionBySongId(List<OfflineSong> songs, String sid) {
        int originalPosition = -1;
        int size = songs.size();
        for (int index = 0; index < size; index++) {
            if (sid.equals(songs.get(index).sid)) {
                originalPosition = index;
                break;
            }
        }
        return originalPosition;
    }

    private void setNoDataView() {
        // A retry that fails or comes back empty adds the view again, so it is detached first,
        // and shown again in case hideNoDataView hid it since.
        noDataView.hideNoDataView();
        noDataView.getView().setVisibility(View.VISIBLE);
        flContainer.addView(noDataView.getView());
        // The margin is applied after attaching, with the container passed in as reference.
        noDataView.setMargin(flContainer);
    }

    private void hideNoDataView() {
        // Does nothing before onCreateView has built the view.
        if (noDataView == null) {
            return;
        }
        noDataView.getView().setVisibility(View.GONE);
    }

    private boolean isOffline(int programmeType) {
        // The three offline types read songs from the offline cache instead of the network.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            return true;
        }
        return false;
    }

    private boolean isShare(int programmeType) {
        // Both share types, online and offline, use the compact header and id 112.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            return true;
        }
        return false;
    }

    private void updateUIByProgrammeType(int programmeType) {

    }
}
