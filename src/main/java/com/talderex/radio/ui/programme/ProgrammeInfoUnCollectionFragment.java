/*
 * Runs a song-list screen: a header with cover, title, creator and action buttons sits above an
 * endless list of songs, and a description popup can be opened from the header. The launch
 * arguments choose the list kind. Offline kinds read only the songs stored on the device. Online
 * kinds first show any cached songs, then fetch the list from the server, write it to the cache
 * and reload the list from that cache. A second copy of the list, fetched at the offline bitrate,
 * is kept for offline-all downloads; taps play songs through the playback list manager, choosing
 * offline-only or online play, or a mobile-network prompt, from the network state. Service
 * callbacks and bus events keep the play indicator, red hearts and offline marks current, and
 * because the header views are built only for non-share lists, many methods check isShare before
 * touching them.
 */
package com.talderex.radio.ui.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.component.LayoutFloatingHeader;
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
import com.talderex.radio.newdb.TestDBActivity;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.BaseNoDataView;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.share.ShareDialogFragment;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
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
 * Besides the base-class playback callbacks, it receives dialog results for its two request codes,
 * downloader data updates and sliding-panel events, each routed to the methods below.
 */
@Deprecated
public class ProgrammeInfoUnCollectionFragment extends BasePlayFragment implements View.OnClickListener, DialogResultListener, DownloaderManagerNew.OnDataUpdateListener, PanelListener {

    /**
     * Request codes let onDialogResult tell the delete-song confirmation apart from the
     * offline-all confirmation, since both dialogs share this fragment as listener.
     */
    private static final int REQUEST_DELETE_SHARE_SONG = 1;
    private static final int REQUEST_OFFLINE_SHARE_SONG = 2;
    /**
     * Copied from simpleProgramme.id in handleBundle; it keys cache reads and writes and, together
     * with programmeType, decides whether the current playback list is this one.
     */
    private int programmeId;
    private View headView;
    private EndlessListView listView;
    private TextView tvCollect;
    private TextView tvSongsCount;
    private TextView tvTag;
    private RelativeLayout relTop;
    private TextView tvDesc;
    private DownloaderManagerNew downloaderManagerNew;
    private RelativeLayout rlDownload;
    /**
     * Created and registered in getHeaderView, so it stays null for share lists; onDestroy
     * unregisters it only when set.
     */
    private BroadcastReceiver accountChangeReceiver;

    private QualityManager qualityManager;
    private PlaybackListManager playbackListManager;
    private RelativeLayout rlInfoHead;
    private FMApi newFMApi;
    private ImageView ivDownload;
    private RelativeLayout rlShare;

    /**
     * Playback list type from the arguments; it decides the data source, which header is built,
     * which buttons show and the type passed on when playback starts.
     */
    private int programmeType;

    private CircleImageView ivAvatar;
    private TextView tvListName;
    private TextView tvCreator;
    private TextView tvCreateDate;

    /**
     * Starts as the copy decoded from the arguments and is replaced by the fetched Programme in
     * both fetch tasks; header text, collect state and share data all read from whichever object
     * it holds at the time.
     */
    private SimpleProgramme simpleProgramme;
    private TextView tvTitle;
    private TextView tvOffline;

    private InsertOrUpdateTask insertOrUpdateTask;

    /**
     * List fetched at the offline bitrate, or the same object as the online list when both
     * bitrates match; offline-all enqueues it. It stays null until a fetch succeeds, which
     * onOfflineButtonClicked checks before any download.
     */
    private Programme offlineProgramme;

    private String TAG = this.getClass().getName();
    private TextView tvClickLogin;
    private ImageView ivMask;

    private ImageView ivDate;
    /**
     * True for the three offline list types, which load their songs from local storage instead of
     * the server.
     */
    private boolean isOffline;

    /**
     * True for the two share types; they get the shuffle header and floating header instead of the
     * cover header, so the cover header's view fields stay null.
     */
    private boolean isShare;
    private Button btnLayer;
    private LayoutFloatingHeader layoutFloatingHeader;
    private RefreshOfflineSongTask refreshOfflineSongTask;
    private View view;
    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;
    private RelativeLayout rlCover;
    private ImageView ivCover;
    private ProgrammeDescView descView;
    private ImageView ivBlurCoverPop;
    private ImageView ivCoverPop;
    private TextView tvTitlePop;
    private TextView tvDescPop;
    private RoundAngleImageView ivProgrammeIcon;
    private View actionBarPop;
    private NestedScrollView svDesc;
    private BlurView blurView;
    /**
     * Height-to-width ratio of the blurred cover in the description popup; with a 1080 px wide
     * screen the blur is 878 px tall.
     */
    private float blurWHScale = 0.813f;
    private final int blurRadius = 4;
    private BaseNoDataView noDataView;
    private FrameLayout flContainer;
    private GetDataTask getDataTask;
    private GetUserDailyOrShareDataTask getUserDailyOrShareDataTask;
    private boolean isFromSearch;
    /**
     * Adapter index of the song waiting for delete confirmation, set by the remove listener and
     * read in onDialogResult; -1 until a removal is requested.
     */
    private int songPositionToBeDelete = -1;
    /**
     * First list child, captured on the first scroll callback that has one and then kept; its y
     * offset drives the cover parallax and the title switch.
     */
    private View targetView;
    private View bottomLine;
    /**
     * Distance the cover may slide up before it is pinned, computed in onCreateView from the
     * screen width minus the status and action bars.
     */
    private int headViewHeight;
    private SongListDetailAdapter songAdapter;
    private InitTask initTask;
    private NetworkManager networkManager;
    private String creatorId;
    private String creatorName;

    /**
     * Replaced rather than appended to by refreshOfflineSongs and matchOfflineState, so it always
     * reflects the latest pass only.
     */
    private List<OfflineSong> offlineSongs;

    private int coverHeight;
    private ImageView ivPlay;

    /**
     * Packs the type, a Gson JSON of the programme and the search flag under the keys handleBundle
     * reads back.
     */
    public static ProgrammeInfoUnCollectionFragment newInstance(int programmeType, boolean isFromSearch, SimpleProgramme simpleProgramme) {
        ProgrammeInfoUnCollectionFragment fragment = new ProgrammeInfoUnCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("type", programmeType);
        args.putString("programme", new Gson().toJson(simpleProgramme));
        args.putBoolean("from_search", isFromSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: programmeType, isShare, isOffline and programmeId are all read later by
        // onCreateView and the tasks.
        handleBundle();
        newFMApi = FMApp.getFMApp().getFmApi();
        qualityManager = FMApp.getFMApp().getQualityManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        // Paired with removeOnDataUpdateListener in onDestroy.
        downloaderManagerNew.addOnDataUpdateListener(this);
        networkManager = FMApp.getFMApp().getNetworkManager();
        // Paired with the unregister in onDestroyView; events arrive in onEventMainThread.
        FMBus.getInstance().register(this);
    }

    /**
     * Handles three bus events and ignores the rest: a like change updates the matching row's
     * heart, a cleared play list recomputes the indicator, and a finished download either reloads
     * the stored songs (offline lists) or re-marks which shown songs are now on the device (online
     * lists).
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED:
                Bundle data = event.data;
                if (data != null) {
                    String songId = data.getString("song_id");
                    boolean isLike = data.getBoolean("like");
                    changeRedHeart(songId, isLike);
                }
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updatePlayIndicator();
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                if (songAdapter != null) {
                    // Offline lists show only stored songs, so they reload from the cache; online
                    // lists keep their rows and only refresh the offline flags.
                    if (isOffline) {
                        startRefreshOfflineSongTask();
                    } else {
                        matchOfflineState(songAdapter.getAllItems());
                    }
                }
                break;
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    /**
     * While the panel is expanded a full-size overlay button is shown; tapping it hides itself and
     * asks, through the bus, for the sliding fragment to close.
     */
    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    /**
     * Rebuilds the launch state from the arguments; an empty programme JSON leaves simpleProgramme
     * as it was before the id is read from it.
     */
    private void handleBundle() {
        Bundle args = getArguments();
        programmeType = args.getInt("type");
        String programmeJson = args.getString("programme");
        if (!TextUtils.isEmpty(programmeJson)) {
            simpleProgramme = new Gson().fromJson(programmeJson, SimpleProgramme.class);
        }
        isFromSearch = args.getBoolean("from_search", false);
        // The three offline types share isOffline; one of them, the share-offline type, also sets
        // isShare below, so both flags can be true together.
        isOffline = programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
        isShare = programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
        // Share lists get a fixed id before programmeId is copied, so the cache, the playback-list
        // match and the share data all use that value.
        if (isShare) {
            simpleProgramme.id = 112;
        }
        programmeId = simpleProgramme.id;
    }


    /**
     * Sets like to 1 or 0 on the first row whose sid matches and redraws; a null or empty id, a
     * missing adapter or an unknown sid changes nothing.
     */
    public void changeRedHeart(String songId, boolean isLike) {
        if (songId == null || songId.isEmpty()) {
            return;
        }
        if (songAdapter == null) {
            return;
        }
        List<OfflineSong> offlineSongs = songAdapter.getAllItems();
        if (offlineSongs == null) {
            return;
        }
        int size = offlineSongs.size();
        for (int i = 0; i < size; i++) {
            OfflineSong s = offlineSongs.get(i);
            // Stops at the first match, so a sid listed twice only updates its first row.
            if (s.sid.equals(songId)) {
                s.like = (isLike ? 1 : 0);
                updateDataSet();
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Builds the whole view tree here: the cover and mask sizes, the header for the list kind,
        // the description popup, the adapter and its listeners, then starts loading data by type.
        view = inflater.inflate(R.layout.programme_info_fragment, container, false);
        rlActionBar = (RelativeLayout) view.findViewById(R.id.rlActionBar);
        rlCover = (RelativeLayout) view.findViewById(R.id.rl_cover);
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        ivMask = (ImageView) view.findViewById(R.id.iv_mask);
        // The cover is square at screen width; the mask below is the same height but starts below
        // the status and action bars.
        ivCover.getLayoutParams().height = MiscUtils.getScreenWidth();
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
        layoutParams.topMargin += MiscUtils.getStatusBarHeight() + getResources().getDimension(R.dimen.action_bar_height);
        layoutParams.height = MiscUtils.getScreenWidth();

        // Example: a 1080 px wide screen with a 72 px status bar and a 144 px action bar gives 864
        // px of cover travel.
        headViewHeight = (int) (MiscUtils.getScreenWidth() - MiscUtils.getStatusBarHeight() - getResources().getDimension(R.dimen.action_bar_height));

        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        rlActionBar.setOnClickListener(this);

        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);

        tvOffline = (TextView) view.findViewById(R.id.tvOffline);
        tvOffline.setOnClickListener(this);

        blurView = (BlurView) view.findViewById(R.id.blurView);

        bottomLine = view.findViewById(R.id.bottomLine);
        bottomLine.setVisibility(View.GONE);

        flContainer = (FrameLayout) view.findViewById(R.id.fl_container);

        layoutFloatingHeader = (LayoutFloatingHeader) view.findViewById(R.id.layoutFloatingHeader);
        layoutFloatingHeader.setVisibility(View.GONE);
        // The floating header's operate button starts as offline-all; updateOfflineButton later
        // swaps its text and color once every playable song is stored.
        layoutFloatingHeader.setOperateButtonText(getResources().getString(R.string.offline_all));
        layoutFloatingHeader.setOperateButtonColor(ContextCompat.getColor(getActivity(), R.color.newL_text_color));
        layoutFloatingHeader.setOnOperationButtonClickListener(new LayoutFloatingHeader.OnOperationButtonClickListener() {
            @Override
            public void onClick() {
                showOfflineShareSongDialog();
            }
        });

        listView = (EndlessListView) view.findViewById(android.R.id.list);

        // Built before the header so header callbacks can use it; it gets the list id, the type
        // and the list view.
        songAdapter = new SongListDetailAdapter(getActivity(), programmeId, programmeType, listView);

        // Share lists get the shuffle header and no cover header, so fields such as ivPlay,
        // tvCollect and tvListName stay null for them.
        if (isShare) {
            headView = getHeaderViewShare();
            listView.addHeaderView(getHeaderViewShare(), null, false);
        } else {
            headView = getHeaderView();
            listView.addHeaderView(headView, null, false);
        }

        // Sizes the popup views now so later header updates can fill them through setPopData.
        initDescPop(view);

        // Buttons stay disabled until data arrives; the fetch tasks, refreshOfflineSongs and
        // checkAllOfflineThenUpdate enable them again.
        enableButtons(false);
        updateUIByProgrammeType(programmeType);
        if (isShare) {
            tvTitle.setText(getString(R.string.programme_detail_share));
        }
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            tvOffline.setVisibility(View.VISIBLE);
        }
        // Shows the argument copy right away, before any fetch, so the header is filled while the
        // list loads.
        updateHeaderUIByProgramme(simpleProgramme);
        updatePlayingState();
        listView.setAdapter(songAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions: with one header, a tap on list position 1 is
                // adapter index 0; a tap that maps below zero is clamped to the first song.
                position = position - listView.getHeaderViewsCount();
                if (position < 0) {
                    position = 0;
                }
                // Rows with status 1 or 2 are not played, but the play button state is refreshed
                // either way.
                if (checkCanPlay(position)) {
                    handleItemClick(position, false);
                }
                updatePlayingState();
            }
        });

        // Only plain share lists act on a remove request: the index is stored and a confirmation
        // dialog is shown, and deletion happens in onDialogResult.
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
        // Offline types read stored songs only. Online types show cached songs first, except plain
        // share lists, then fetch from the server; the fetch fills the list only if the cache left
        // it empty.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            startRefreshOfflineSongTask();
        } else {
            if (ProgrammeCacheHelper.isExist(programmeId) && programmeType != MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                iniWithCache();
            }
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                startGetUserDailyOrShareDataTask();
            } else {
                startGetDataTask();
            }
        }

        if (!isShare) {
            // Only the cover header scrolls with parallax, so share lists get no scroll listener.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (targetView == null) {
                        targetView = view.getChildAt(0);
                    }
                    if (targetView == null) {
                        return;
                    }
                    // Negated y of the captured first child: 0 at rest, growing as the header
                    // scrolls up.
                    float dist = - targetView.getY();
                    scrollCover(dist);
                    updateTitle(dist);
                    LogUtils.e(TAG, "tvTag.getY()====>" + tvTag.getY() + "targetView.getY()===>" + targetView.getY());
                }
            });

        }

        // The empty/error view is created here but attached to flContainer only by setNoDataView.
        noDataView = new BaseNoDataView(getContext());
        noDataView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry runs the request the first load ran: the user daily/share one for types
                // 12 and 14, the detail one for the others.
                if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                    startGetUserDailyOrShareDataTask();
                } else {
                    startGetDataTask();
                }
            }
        });

        return view;
    }

    /**
     * Shows the action-bar title once the scroll distance reaches the list-name view's y inside
     * its parent, and hides it again below that.
     */
    private void updateTitle(float dist) {
        if (Math.abs(dist) >= tvListName.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the cover up by the scroll distance within 0..headViewHeight and pins it at
     * -headViewHeight otherwise; with 864 px travel, dist 300 places it at -300 and dist 1000 at
     * -864.
     */
    private void scrollCover(float dist) {
        if (dist >= 0 && dist <= headViewHeight) {
            rlCover.setY(-dist);
        } else {
            rlCover.setY(-headViewHeight);
        }
    }

    /**
     * Redraws the rows; for share lists it also shows the floating header only while at least one
     * song is listed.
     */
    private void updateDataSet() {
        songAdapter.notifyDataSetChanged();
        if (isShare) {
            if (songAdapter.getCount() <= 0) {
                layoutFloatingHeader.setVisibility(View.GONE);
            } else {
                layoutFloatingHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No-op for share lists, whose cover-header buttons were never built.
     */
    private void enableButtons(boolean enable) {
        if (!isShare) {
            ivPlay.setEnabled(enable);
            tvOffline.setEnabled(enable);
            tvCollect.setEnabled(enable);
            rlShare.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels both server fetches so their callbacks do not touch a destroyed view, and stops bus
     * delivery.
     */
    @Override
    public void onDestroyView() {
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

    /**
     * Starts a fresh cache read each call; an earlier task is only dereferenced, not cancelled.
     */
    private void iniWithCache() {
        if (initTask != null) {
            initTask = null;
        }
        initTask = new InitTask();
        initTask.execute();
    }

    /**
     * Replaces the list contents with the given songs and re-marks offline flags; a null or empty
     * list leaves the current rows untouched.
     */
    private void iniSongsToListView(List<OfflineSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Turns off endless loading, since the whole list arrives at once.
        listView.setRefreshMode(EndlessListView.RefreshMode.NONE);

        songAdapter.clear();
        songAdapter.addAll(songs);

        updateDataSet();

        matchOfflineState(songs);
    }

    /**
     * Writes the fetched programme to the cache; its success reloads the list from the cache via
     * iniWithCache.
     */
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
     * Marks every stored song offline and replaces the list with them; a null result gives an
     * empty list, and the buttons are enabled either way.
     */
    private void refreshOfflineSongs(List<OfflineSong> songs) {
        offlineSongs = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            for (OfflineSong s : songs) {
                s.offline = 1;
                offlineSongs.add(s);
            }
        }
        listView.setRefreshMode(EndlessListView.RefreshMode.NONE);

        songAdapter.clear();
        LogUtils.e(TAG, "refreshOffline:" + offlineSongs);
        songAdapter.addAll(offlineSongs);

        updateDataSet();

        enableButtons(true);
    }

    private List<OfflineSong> getOfflineSongs() {
        return downloaderManagerNew.getCompletedSongs();
    }

    /**
     * Re-enables the buttons first, then marks each listed song whose sid is among the finished
     * downloads as offline, and updates the offline button when any song is playable.
     */
    private void matchOfflineState(List<OfflineSong> onlineSongs) {
        // Runs before the early returns so the buttons react even when either list is empty.
        checkAllOfflineThenUpdate(onlineSongs);

        // This local list of finished downloads shadows the field of the same name, which is
        // rebuilt below from the matching listed songs.
        List<OfflineSong> offlineSongs = getOfflineSongs();
        if (onlineSongs == null || onlineSongs.isEmpty()) {
            return;
        }
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            return;
        }

        if (songAdapter == null) {
            return;
        }

        // Example: listed sids A, B, C and downloaded A, C give offline flags on A and C and a
        // field list of those two listed objects.
        this.offlineSongs = new ArrayList<>();
        for (OfflineSong offlineSong : offlineSongs) {
            for (OfflineSong onlineSong : onlineSongs) {
                if (offlineSong.sid.equals(onlineSong.sid)) {
                    this.offlineSongs.add(onlineSong);
                    onlineSong.offline = 1;
                    break;
                }
            }
        }

        updateDataSet();

        // If no song has status 0 the offline button is left as it is.
        if (!isAllPutOff(onlineSongs)) {
            updateOfflineButton(isAllOffline(onlineSongs));
        }
    }

    /**
     * Ignores songs whose status is not 0 and returns false at the first playable song not marked
     * offline; an empty list, or one with no playable songs, counts as all offline.
     */
    private boolean isAllOffline(List<OfflineSong> songs) {
        boolean result = true;
        int size = songs.size();
        for (int index = 0; index < size; index++) {
            OfflineSong song = songs.get(index);
            if (song.status != 0) {
                continue;
            }
            if (song.offline != 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Enables the offline button only when enableOffline finds a playable song; share, collect and
     * play are enabled whenever their views exist.
     */
    private void checkAllOfflineThenUpdate(List<OfflineSong> songs) {
        if (enableOffline(songs)) {
            tvOffline.setEnabled(true);
        } else {
            tvOffline.setEnabled(false);
        }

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

    /**
     * False for an empty adapter; otherwise true when any song in the given list has status 0.
     */
    private boolean enableOffline(List<OfflineSong> songs) {
        boolean enable = false;
        if (songAdapter.getCount() == 0) {
            enable = false;
        } else {
            for (OfflineSong s : songs) {
                if (s.status == 0) {
                    enable = true;
                    break;
                }
            }
        }
        return enable;
    }

    /**
     * Non-cancelable confirmation; the answer arrives in onDialogResult under
     * REQUEST_DELETE_SHARE_SONG.
     */
    private void showDeleteDialog() {
        new AlertDialogFragment.Builder(getActivity())
                .setRequestCode(REQUEST_DELETE_SHARE_SONG)
                .setMessage(R.string.delete_share_song)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create()
                .show(getActivity());
    }

    /**
     * Ignores any result but OK. Delete removes the stored row index; offline-all first requires a
     * connection and, where online play is not allowed, confirmation to use mobile data.
     */
    @Override
    public void onDialogResult(int request_code, int result_code, Bundle data) {

        if (request_code == REQUEST_DELETE_SHARE_SONG) {
            if (result_code == getActivity().RESULT_OK) {
                // The index was stored by the remove listener before the dialog was shown.
                deleteSharedSong(songAdapter.getItem(songPositionToBeDelete).sid);
            }
        } else if (request_code == REQUEST_OFFLINE_SHARE_SONG) {
            if (result_code == getActivity().RESULT_OK) {
                if (!NetworkManager.isConnected(getActivity())) {
                    Toaster.show(getString(R.string.check_net_work));
                    return;
                }
                if (!networkManager.canPlayOnline(getActivity())) {
                    new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), true).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                        @Override
                        public void onOkClicked() {
                            offlineShareSongs();
                        }
                    });
                } else {
                    offlineShareSongs();
                }
            }
        }
    }


    /**
     * Plain share lists enqueue through the share-specific download path; other types use the
     * normal list path.
     */
    private void offlineShareSongs() {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            downloaderManagerNew.addShareSongListToDownloadTask(offlineProgramme);
        } else {
            downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
        }
    }

    /**
     * Deletes from the list with the fixed id "user_share"; the progress task refreshes the rows
     * when it succeeds.
     */
    public void deleteSharedSong(String songId) {
        new DeleteShareSongTask("user_share", songId).start();
    }

    /**
     * Status 1 and 2 both block playing; any other status is allowed.
     */
    private boolean checkCanPlay(int position) {
        int state = songAdapter.getAllItems().get(position).status;
        if (state == 1) {
            return false;
        }
        if (state == 2) {
            return false;
        }
        return true;
    }

    /**
     * Shuffles share songs online when connected and either Wi-Fi is on or play-on-mobile is set;
     * otherwise it falls back to the stored songs.
     */
    private void playShuffleShareSongs() {
        if (songAdapter.getCount() <= 0) {
            Toaster.show("歌单中没有歌曲");
            return;
        }
        if (NetworkManager.isConnected(getActivity())) {
            if (networkManager.getPlayOnMobile() || NetworkManager.isWifiConnected(getActivity())) {
                List<OfflineSong> songs = getCanPlaySongs();

                if (songs == null || songs.isEmpty()) {
                    Toaster.show(getString(R.string.play_button_error_tip_no_song_can_play));
                    return;
                }

                int position = getRandomSongPosition(songs);
                // The random pick is an index into the playable subset, so it is mapped back to
                // its index in the full list before playing.
                handleItemClick(songAdapter.getAllItems().indexOf(songs.get(position)), true);
            } else {
                playShuffleShareOfflineSongs();
            }
        } else {
            playShuffleShareOfflineSongs();
        }
    }

    /**
     * 只有没网络连接或者移动网络没有打开的时候才只播放离线分享歌曲
     */
    private void playShuffleShareOfflineSongs() {
        // With no stored songs, a connected device that has play-on-mobile off still plays a
        // random playable song online; every other case shows the no-offline-song tip.
        List<OfflineSong> offlineSongList = getOfflineSongsInCurrentSongList();
        if (offlineSongList == null || offlineSongList.isEmpty()) {
            if (NetworkManager.isConnected(getActivity())) {
                if (!networkManager.getPlayOnMobile()) {
                    List<OfflineSong> canPlaySongs = getCanPlaySongs();
                    if (canPlaySongs == null || canPlaySongs.isEmpty()) {
                        Toaster.show("没有音乐可以播放");
                        return;
                    }
                    int position = getRandomSongPosition(canPlaySongs);
                    handleItemClick(songAdapter.getAllItems().indexOf(canPlaySongs.get(position)), true);
                    return;
                }
            }
            Toaster.show(getString(R.string.play_button_error_tip_no_offline_song_can_play));
            return;
        }
        // Stored songs are played as their own offline list, starting at a random one, in shuffle
        // mode.
        int position = getRandomSongPosition(offlineSongList);
        playProgramme(offlineSongList, position, true, true);
    }

    /**
     * Play toggles pause or resume when this list is already loaded in the player; otherwise it
     * starts at the first song if that song is playable. The checks after it are separate ifs, so
     * one view can match several.
     */
    @Override
    public void onClick(View v) {
        if (v == ivPlay) {
            if (songAdapter.getCount() <= 0) {
                Toaster.show("歌单中没有歌曲");
                return;
            } else {
                if (isCurrentPlaying() && ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else if (isCurrentPlaying()) {
                    ServiceUtils.play();
                } else {
                    int position = 0;
                    if (checkCanPlay(position)) {
                        handleItemClick(position, false);
                    }
                }
            }
        }
        // Offline needs a connection; if online play is not allowed the user must confirm mobile
        // data before the download starts.
        if (v == tvOffline || v == rlDownload) {
            if (!NetworkManager.isConnected(getActivity())) {
                Toaster.show(getString(R.string.check_net_work));
                return;
            }

            if (!networkManager.canPlayOnline(getActivity())) {
                new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), true).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                    @Override
                    public void onOkClicked() {
                        onOfflineButtonClicked();

                    }
                });
            } else {
                onOfflineButtonClicked();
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
            listView.smoothScrollToPosition(0);
        }

        // Opens the creator's song lists only when a creator id was known from the header data.
        if (v == tvCreator) {
            if (TextUtils.isEmpty(creatorId)) {
                return;
            }
            UIUtils.startUserSongListActivity(getActivity(), creatorId, creatorName);
        }
        if (v == tvDesc || v == tvListName || v == ivProgrammeIcon) {
            showDescDialog();
        }
    }


    /**
     * Builds the popup once and sizes it: the blur at width times blurWHScale and a square cover
     * at width minus both margins, for example 1080 - 2*40 = 1000 px.
     */
    private void initDescPop(View view) {
        if (descView == null) {
            descView = new ProgrammeDescView(getActivity(), view);
        }
        ivBlurCoverPop = descView.getPopView().findViewById(R.id.iv_cover_blur_pop);
        ivCoverPop = descView.getPopView().findViewById(R.id.iv_cover_pop);
        tvTitlePop = descView.getPopView().findViewById(R.id.tv_title_pop);
        tvDescPop = descView.getPopView().findViewById(R.id.tv_desc_pop);
        actionBarPop = descView.getPopView().findViewById(R.id.action_bar_pop);
        svDesc = descView.getPopView().findViewById(R.id.sv_desc);

        ivBlurCoverPop.getLayoutParams().height = (int) (MiscUtils.getScreenWidth() * blurWHScale);

        int margin = (int) getResources().getDimension(R.dimen.margin_desc_cover);
        ivCoverPop.getLayoutParams().height = MiscUtils.getScreenWidth() - margin*2;
        ivCoverPop.getLayoutParams().width = MiscUtils.getScreenWidth() - margin*2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarPop.getLayoutParams();
        layoutParams.topMargin = MiscUtils.getStatusBarHeight();
    }

    /**
     * Fills the popup with a blurred and a plain cover, the title and the description; a missing
     * title or description shows empty text.
     */
    private void setPopData(SimpleProgramme programme) {
        BlurUtils.setBlurImage(getContext(), programme.cover, ivBlurCoverPop, blurRadius);
        ImageUtils.displayImage(getActivity(), programme.cover, ivCoverPop, R.drawable.bg_cover_default);
        tvTitlePop.setText(TextUtils.isEmpty(programme.title) ? "" : programme.title);
        tvDescPop.setText(!TextUtils.isEmpty(programme.description) ? programme.description : "");
    }

    private void showDescDialog() {
        if (descView == null) {
            descView = new ProgrammeDescView(getActivity(), view);
        }
        descView.show();
    }

    /**
     * Collects songs with status 0, the ones checkCanPlay allows.
     */
    private List<OfflineSong> getCanPlaySongs() {
        List<OfflineSong> songs = new ArrayList<>();
        List<OfflineSong> allSongs = songAdapter.getAllItems();
        int size = allSongs.size();
        for (int index = 0; index < size; index++) {
            OfflineSong s = allSongs.get(index);
            if (s.status == 0) {
                songs.add(s);
            }
        }
        return songs;
    }

    /**
     * Returns 0 for an empty list, a single song or no current track; otherwise draws random
     * indices until the song is not the one now playing. Example: with three songs and the current
     * track at index 1, any draw of 1 repeats.
     */
    private int getRandomSongPosition(List<OfflineSong> songs) {
        int position = 0;
        if (songs == null || songs.isEmpty()) {
            return position;
        }
        if (songs.size() <= 1) {
            return position;
        }

        String sid = ServiceUtils.getTrackId();
        // The track id is parsed as an integer, and only a positive id triggers avoiding the
        // current song.
        if (sid != null && Integer.parseInt(sid) > 0) {
            OfflineSong s = null;
            do {
                position = new Random().nextInt(songs.size());
                s = songs.get(position);
            } while (sid.equals(s.sid));
        } else {
            return position;
        }


        return position;
    }

    /**
     * Filters to songs flagged as stored on the device.
     */
    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> songs = new ArrayList<>();
        List<OfflineSong> data = songAdapter.getAllItems();
        for (OfflineSong s : data) {
            if (s.offline == 1) {
                songs.add(s);
            }
        }
        return songs;
    }

    private void startTestDBActivity() {
        startActivity(new Intent(getActivity(), TestDBActivity.class));
    }

    /**
     * Checks, in order: a mobile-data warning, a positive id and an attached activity, per-type
     * statistics, free space, a loaded offline list, then whether anything is playable and whether
     * all is already stored, before enqueueing the offline list.
     */
    private void onOfflineButtonClicked() {
        if (NetworkManager.isMobileConnected(getActivity())) {
            Toaster.show(getString(R.string.using_mobile_network_download));
        }

        FragmentActivity activity = getActivity();
        if (programmeId <= 0 || activity == null) {
            return;
        }

        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateOffline2");
            LogUtils.e(TAG, "onOfflineButtonClicked:离线私人歌单");
        }

        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            StaticsUtils.recordEvent(FMApp.getFMApp(), "sharedSongsOffline2");
            LogUtils.e(TAG, "onOfflineButtonClicked:离线用户分享的歌曲歌单");
        }

        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME) {
            StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeOffline2");
            LogUtils.e(TAG, "onOfflineButtonClicked:离线普通歌单");
        }

        if (!OfflineUtils.hasFreeSpace(activity)) {
            Toaster.showShort(activity, R.string.error_download_no_free_space);
            return;
        }

        if (offlineProgramme == null) {
            Toaster.showShort(getActivity(), "对不起，歌单为空，无法离线");
            return;
        }

        // User-daily lists get a dated title and a date-derived id before download, so each day's
        // list is stored separately.
        setUserDailyTitleAndId();

        // Checks the displayed rows, while the next check reads the offline-bitrate copy's songs.
        if (isNoSongCanOffline()) {
            Toaster.show(getString(R.string.toast_no_song_can_offline));

            return;
        }

        if (isAllOffline(offlineProgramme.songs)) {
            Toaster.show("该歌单已全部离线");

            return;
        }
        Toaster.show("开始离线歌单 " + offlineProgramme.title);

        // This path always uses the normal list download, including for share lists.
        downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
    }

    /**
     * True when no displayed song has status 0, including when the list is empty.
     */
    private boolean isNoSongCanOffline() {
        for (OfflineSong song : songAdapter.getAllItems()) {
            if (song.status == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Title becomes the user-daily label followed by the date from getFormattedTime, and the id
     * comes from TimeUtils using the same updated time.
     */
    private void setUserDailyTitleAndId() {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            if (offlineProgramme != null) {
                offlineProgramme.title = getString(R.string.programme_detail_user_daily) + getFormattedTime(offlineProgramme.updatedTime);
                offlineProgramme.id = TimeUtils.getUserDailyProgrammeId(offlineProgramme.updatedTime);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss server time and returns it as year.month.day with two-digit
     * month and day; null or empty input gives an empty string.
     */
    private String getFormattedTime(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        String result = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        try {
            // On a parse failure a toast is shown and the current date, set just above, is used
            // instead.
            date = sdf1.parse(time);
        } catch (ParseException e) {
            Toaster.show("私人歌单，解析服务端时间有误");
        }
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        sdfYear.format(date);
        String y = sdfYear.format(date);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM", Locale.getDefault());
        sdfMonth.format(date);
        String m = sdfMonth.format(date);
        SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
        sdfDay.format(date);
        String d = sdfDay.format(date);
        result = y + "." + m + "." + d;
        return result;
    }

    private void onCollectButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The task receives the requested state. The flag, collectedCount and the button
            // change only when the request returns 0.
            final boolean isCollected = !simpleProgramme.isCollected;
            CollectTask ct = new CollectTask(simpleProgramme.id, isCollected);
            ct.execute();
            // Statistics are recorded on the tap, before the request result is known.
            if (isCollected) {
                StaticsUtils.recordEvent(activity, "collect_programme", String.valueOf(simpleProgramme.id));
            } else {
                StaticsUtils.recordEvent(activity, "uncollect_programme", String.valueOf(simpleProgramme.id));
            }
        }
    }

    /**
     * Shares the list id, type, name, cover and up to the first three song titles, each numbered
     * on its own line.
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
            List<OfflineSong> songList = songAdapter.getAllItems();
            if (!songList.isEmpty()) {
                int index = 0;
                int size = songList.size();
                int shareSize = 3;
                // Example: with five songs three lines are built, "1.", "2." and "3." followed by
                // the titles; with two songs only two.
                while (index < size && index <= (shareSize - 1)) {
                    data.threeSongInSongList += (index + 1) + "." + songList.get(index).title + "\n";
                    index++;
                }
            }
            ShareDialogFragment.show(activity, 2, data);
        }
    }

    /**
     * The play icon shows pause only when this list is the current playback list and the service
     * is playing; the rows are redrawn either way.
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

    /**
     * Matches both type and id, so the same id under another list type does not count as current.
     */
    private boolean isCurrentPlaying() {
        return playbackListManager.getPlaybackListType() == programmeType &&
                playbackListManager.getPlaybackListId() == programmeId;

    }

    /**
     * On a new track the indicator moves and the heart of that song updates.
     */
    @Override
    public void updateMeta(String sid, String songName, String artists, boolean isLike, boolean isPrivateFM) {
        updatePlayIndicator();
        changeRedHeart(sid, isLike);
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

    /**
     * The offline button shows only for share and user-daily lists.
     */
    private void updateUIByProgrammeType(int programmeType) {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            tvOffline.setVisibility(View.VISIBLE);
        } else {
            tvOffline.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the creator's id and name for the creator tap, then fills the cover header for
     * non-share lists, or only the floating header's song-count tip for share lists.
     */
    private void updateHeaderUIByProgramme(SimpleProgramme programme) {
        if (programme == null) {
            return;
        }
        creatorId = programme.creator == null ? null : programme.creator.id;
        creatorName = programme.creator == null ? null : programme.creator.name;
        if (!isShare) {
            updateCollectButton();
            tvListName.setText(programme.title);

            Creator creator = programme.creator;
            if (creator != null) {
                String picUrl = creator.picture;
                if (picUrl != null) {
                    ImageUtils.displayImage(picUrl, ivAvatar);
                }
                String userName = creator.name;
                tvCreator.setText(userName == null ? "" : userName);
            }
            // A count of zero hides the count label instead of showing 0.
            if (programme.songsCount == 0) {
                tvSongsCount.setVisibility(View.GONE);
            } else {
                tvSongsCount.setText(String.format(getResources().getString(R.string.string_text_list_count), programme.songsCount));
                tvSongsCount.setVisibility(View.VISIBLE);
            }
            tvCreateDate.setText(TextUtils.isEmpty(programme.createdTime) ? "" : String.format(getResources().getString(R.string.string_text_list_date), programme.createdTime));
            tvDesc.setText(!TextUtils.isEmpty(programme.description) ? programme.description : "");
            BlurUtils.setBlurImage(getContext(), simpleProgramme.cover, ivCover, blurRadius);
            setPopData(programme);

            tvTitle.setVisibility(View.GONE);
            tvTitle.setText(programme.title);


            // The collect button shows only when the programme allows collecting; updateIsMake may
            // hide it again for the user's own list.
            if (programme.canCollect) {
                tvCollect.setVisibility(View.VISIBLE);
            } else {
                tvCollect.setVisibility(View.GONE);
            }

            ImageUtils.displayImage(getContext(), programme.cover, ivProgrammeIcon, R.drawable.ic_default_cover);

        } else {
            layoutFloatingHeader.setTipText(getString(R.string.share_tip, programme.songsCount));
        }
    }

    /**
     * Inflates the cover header, wires its clicks to this fragment, offsets it below the status
     * bar, sets the date image for user-daily lists, shows or hides the login tip, and registers
     * the login receiver.
     */
    protected View getHeaderView() {
        View headView = getActivity().getLayoutInflater().inflate(R.layout.programme_info_collection_header_common, null, false);
        rlInfoHead = (RelativeLayout) headView.findViewById(R.id.rlInfoHead);
        // Measures the info block with unspecified size before layout.
        rlInfoHead.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tvSongsCount = (TextView) headView.findViewById(R.id.tv_count);
        tvCreateDate = (TextView) headView.findViewById(R.id.tv_data);
        tvTag = (TextView) headView.findViewById(R.id.tv_tag);
        relTop = (RelativeLayout) headView.findViewById(R.id.rel_top);
        tvDesc = (TextView) headView.findViewById(R.id.tv_desc);
        tvDesc.setOnClickListener(this);
        tvClickLogin = (TextView) headView.findViewById(R.id.tv_click_login);
        tvClickLogin.setOnClickListener(this);
        ivPlay = (ImageView) headView.findViewById(R.id.ivPlay);
        ivDate = (ImageView) headView.findViewById(R.id.ivDate);
        tvListName = (TextView) headView.findViewById(R.id.tv_programme_title);
        tvCreator = (TextView) headView.findViewById(R.id.tvSonglistMaker);
        ivAvatar = (CircleImageView) headView.findViewById(R.id.ivAvatar);
        ivPlay.setImageResource(R.drawable.btn_songlist_cover_pause);
        ivProgrammeIcon = (RoundAngleImageView) headView.findViewById(R.id.iv_programme_icon);
        ivProgrammeIcon.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvCreator.setOnClickListener(this);
        tvListName.setOnClickListener(this);
        tvCollect = (TextView) headView.findViewById(R.id.tv_collect);
        rlDownload = (RelativeLayout) headView.findViewById(R.id.rlDownload);
        ivDownload = (ImageView) headView.findViewById(R.id.ivDownload);
        rlShare = (RelativeLayout) headView.findViewById(R.id.rlShare);

        tvCollect.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        rlShare.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relTop.getLayoutParams();
        layoutParams.topMargin += MiscUtils.getStatusBarHeight();
        // Both user-daily types draw the date picture at scale 1.0.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            ivDate.setImageBitmap(DatePictureFactory.getImage(getActivity(), 1.0f));
        }


        if (FMApp.getFMApp().getAccountManager().isLogin()) {
            hideLoginButtonTip();
        } else {
            showLoginButtonTip();
        }

        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a change to logged-in matters here: it hides the tip and refetches an online
                // list, type 14 by the user daily request and the others by the detail request. A
                // logout is ignored.
                if (intent.getAction().equals("com.talderex.radio.login.state.change")) {
                    if (intent.getBooleanExtra("extra_is_login", false)) {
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
        // Registered on the activity; onDestroy unregisters it.
        registerAccountChangeReceiver();
        return headView;
    }

    /**
     * Share lists use a play-songs header whose shuffle button starts playShuffleShareSongs.
     */
    private View getHeaderViewShare() {
        LayoutHeaderPlaySongList headerPlaySongList = new LayoutHeaderPlaySongList(getActivity());
        headerPlaySongList.setShuffleDrawable(1);
        headerPlaySongList.setOnShuffleButtonClickListener(new LayoutHeaderPlaySongList.OnShuffleButtonClickListener() {
            @Override
            public void onClick() {
                playShuffleShareSongs();
            }
        });
        return headerPlaySongList;
    }

    /**
     * Non-cancelable confirmation for offline-all on share lists; the answer arrives under
     * REQUEST_OFFLINE_SHARE_SONG.
     */
    private void showOfflineShareSongDialog() {
        new AlertDialogFragment.Builder(getActivity())
                .setRequestCode(REQUEST_OFFLINE_SHARE_SONG)
                .setMessage(R.string.offline_share_song)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create()
                .show(getActivity());
    }

    private void registerAccountChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.login.state.change");
        getActivity().registerReceiver(accountChangeReceiver, filter);
    }

    /**
     * Shows the tip, then sets its text by type; types with no tip text hide it again at once.
     */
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

    /**
     * Share and user-daily types, online or offline, get their own login prompt; every other type
     * hides the tip.
     */
    private void updateLoginButtonTip() {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            tvClickLogin.setText(getString(R.string.user_login_tip_share_song));
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            tvClickLogin.setText(getString(R.string.user_login_tip_private));
        } else {
            hideLoginButtonTip();
        }
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds and skips zero parts; for
     * example 90061 gives one of each unit, and 0 gives an empty string.
     */
    private String getFormattedDuration(int duration) {
        int day = duration / (24 * 60 * 60);
        int hour = (duration - (day * 24 * 60 * 60)) / (60 * 60);
        int minute = (duration - (day * 24 * 60 * 60) - (hour * 60 * 60)) / 60;
        int second = duration - (day * 24 * 60 * 60) - (hour * 60 * 60) - (minute * 60);
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append(getString(R.string.programme_desc_for_user_daily_and_share_duration_day));
        }
        if (hour > 0) {
            sb.append(hour).append(getString(R.string.programme_desc_for_user_daily_and_share_duration_hour));
        }
        if (minute > 0) {
            sb.append(minute).append(getString(R.string.programme_desc_for_user_daily_and_share_duration_minute));
        }
        if (second > 0) {
            sb.append(second).append(getString(R.string.programme_desc_for_user_daily_and_share_duration_second));
        }
        return sb.toString();
    }

    /**
     * A stored song tapped while online play is not allowed plays from the stored subset.
     * Otherwise Wi-Fi or allowed online play plays the full list, mobile data asks first, and no
     * connection shows a toast.
     */
    private void handleItemClick(final int position, final boolean shuffle) {
        boolean isOfflineSong = songAdapter.getAllItems().get(position).isOffline();
        if (isOfflineSong && !networkManager.canPlayOnline(getActivity())) {
            List<OfflineSong> offlineSongList = getOfflineSongsInCurrentSongList();
            if (offlineSongList == null || offlineSongList.isEmpty()) {
                Toaster.show("离线歌曲列表为空");
            } else {
                String sid = songAdapter.getAllItems().get(position).sid;
                int newPosition = 0;
                int size = offlineSongList.size();
                // Example: rows A (stored), B, C (stored) and a tap on C give the subset [A, C]
                // and start position 1; if no sid matches, play starts at 0.
                for (int index = 0; index < size; index++) {
                    OfflineSong s = offlineSongList.get(index);
                    if (s.sid.equals(sid)) {
                        newPosition = index;
                    }
                }
                playProgramme(offlineSongList, newPosition, true, shuffle);
            }
        } else {
            if (NetworkManager.isWifiConnected(getActivity()) || networkManager.canPlayOnline(getActivity())) {
                playProgramme(songAdapter.getAllItems(), position, false, shuffle);
            } else if (NetworkManager.isMobileConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
                new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {

                    @Override
                    public void onOkClicked() {
                        playProgramme(songAdapter.getAllItems(), position, false, shuffle);
                    }
                });
            } else if (!NetworkManager.isConnected(getActivity())) {
                Toaster.show(getString(R.string.check_net_work));
            }
        }
    }

    /**
     * Converts the rows to player songs, hands them to the playback list manager with this type,
     * start position, the current time and the programme, then stores the play order, 1 for
     * shuffle and 0 otherwise.
     */
    private void playProgramme(List<OfflineSong> songs, int position, boolean isOffline, boolean shuffle) {
        if (songs == null || songs.isEmpty()) {
            Toaster.show("歌单播放列表为空");
            return;
        }

        // Only online play on mobile data warns about data use.
        if (NetworkManager.isMobileConnected(getActivity()) && !isOffline) {
            Toaster.show(getString(R.string.using_mobile_network));
        }

        List<Songs.Song> songList = Converter.convertOfflineSongListToSongList(songs);

        for (Songs.Song song : songList) {
            LogUtils.e(TAG, "islike:" + song.isLike() + " offline:" + song.offline + " status:" + song.status
                    + " title:" + song.title + "singers:" + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);
        }

        playbackListManager.switchToOnLineProgramme(programmeType,
                songList, position, System.currentTimeMillis(), simpleProgramme, activityListener);

        // Plays started from a search result are counted with the list id.
        if (isFromSearch) {
            StaticsUtils.recordEvent(getActivity(), "play_search_programme", String.valueOf(simpleProgramme.id));
        }

        SharePreferenceForSongListPlayOrder.setOrder(shuffle ? 1 : 0);
    }

    /**
     * Only programme, offline programme, user-daily, user-daily offline and collect types show an
     * indicator; other types clear it with -1. Example: the playing song at adapter index 2 with
     * one header gives 3, then 2.
     */
    private void updatePlayIndicator() {
        int checkedItem = -1;
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
            String sid = ServiceUtils.getTrackId();
            checkedItem = getPlayIndicatorIndex(sid);
            if (checkedItem < 0) {
                checkedItem = 0;
            }
            // Subtracts the header added back by getPlayIndicatorIndex; a miss becomes 0 and then
            // -1, which clears the check.
            checkedItem--;
        }
        songAdapter.setCheckedItem(checkedItem);
    }

    /**
     * Returns the row index plus the header count for the playing song, but only when the
     * service's list id equals this list's id; otherwise -1.
     */
    private int getPlayIndicatorIndex(String sid) {
        int playListId = ServiceUtils.getPlayListId();
        if (sid != null && simpleProgramme.id == playListId) {
            List<OfflineSong> songs = songAdapter.getAllItems();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    if (sid.equals(songs.get(i).sid)) {
                        return i + listView.getHeaderViewsCount();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Switches the collect button between its collected and uncollected background, text and
     * color; nothing happens without a programme.
     */
    private void updateCollectButton() {
        if (simpleProgramme == null) {
            return;
        }
        if (simpleProgramme.isCollected) {
            tvCollect.setBackgroundResource(R.drawable.bg_list_detail_collected);
            tvCollect.setText(R.string.string_text_collected);
            tvCollect.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvCollect.setBackgroundResource(R.drawable.bg_list_detail_uncollect);
            tvCollect.setText(R.string.string_text_collect);
            tvCollect.setTextColor(getResources().getColor(R.color.color_large_title));
        }
    }

    /**
     * When all playable songs are stored, shows the done icon and disables the offline buttons;
     * otherwise restores the normal icon without changing the enabled state.
     */
    private void updateOfflineButton(boolean enable) {
        if (enable) {
            tvOffline.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.btn_offline_done_selector), null, null, null);
            if (ivDownload != null) {
                ivDownload.setImageResource(R.drawable.btn_offline_done_selector);
            }
            tvOffline.setEnabled(false);
            if (rlDownload != null) {
                rlDownload.setEnabled(false);
            }
        } else {
            tvOffline.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.btn_offline_selector), null, null, null);
            if (ivDownload != null) {
                ivDownload.setImageResource(R.drawable.btn_offline_selector);
            }
        }

        // Share lists mirror the same state on the floating header's operate button, with smaller,
        // dimmer text once everything is stored.
        if (isShare) {
            TextView tvOperate = (TextView) layoutFloatingHeader.findViewById(R.id.tvOperate);
            if (enable) {
                tvOperate.setText(getString(R.string.offline_programme_red_heart_done));
                tvOperate.setEnabled(false);
                tvOperate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.smallest_text_size));
                tvOperate.setTextColor(ContextCompat.getColor(getActivity(), R.color.newM_text_color));
            } else {
                tvOperate.setText(getString(R.string.offline_all));
                tvOperate.setEnabled(true);
                tvOperate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
                tvOperate.setTextColor(ContextCompat.getColor(getActivity(), R.color.newL_text_color));
            }
        }

    }

    /**
     * True when no song has status 0; an empty list also gives true.
     */
    private boolean isAllPutOff(List<OfflineSong> songs) {
        boolean isAllPutOff = true;
        for (OfflineSong s : songs) {
            if (s.status == 0) {
                isAllPutOff = false;
                break;
            }
        }
        return isAllPutOff;
    }

    /**
     * Redraws the button, tells the playback manager when this list is the one playing, and
     * broadcasts the change so other screens can update.
     */
    private void updateCollect(boolean isCollect) {
        updateCollectButton();
        if (ServiceUtils.getPlayListId() == simpleProgramme.id) {
            playbackListManager.updateCollected(isCollect);
        }
        notifyProgramme(simpleProgramme.id, isCollect);
    }

    /**
     * Sends the programme id and new collected flag as extras of the update_programme broadcast.
     */
    private void notifyProgramme(int programmeId, boolean collected) {
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", programmeId);
        intent.putExtra("com.talderex.radio.extra_key_1", collected);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Cancels any earlier detail fetch before starting a new one, so only the latest result lands.
     */
    private void startGetDataTask() {
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Without a connection this only shows a toast and leaves any running fetch alone.
     */
    private void startGetUserDailyOrShareDataTask() {
        if (!NetworkManager.isConnected(getActivity())) {
            Toaster.show(getString(R.string.check_net_work));
            return;
        }
        if (getUserDailyOrShareDataTask != null) {
            getUserDailyOrShareDataTask.cancel(true);
            getUserDailyOrShareDataTask = null;
        }
        getUserDailyOrShareDataTask = new GetUserDailyOrShareDataTask();
        getUserDailyOrShareDataTask.execute();
    }

    /**
     * Undoes the receiver and downloader registrations; the task references are dropped without
     * cancelling them.
     */
    @Override
    public void onDestroy() {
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
     * Downloader list updates are not used here; finished downloads reach this screen through the
     * bus event in onEventMainThread.
     */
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
     * Deletes one song from the user's share list behind a progress dialog and, on success,
     * removes it from the rows, the indicator and the offline copy.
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
            // The row to remove is found again by song id, since the list may have changed while
            // the dialog was open.
            songAdapter.getAllItems().remove(getPositionBySongId(songAdapter.getAllItems(), songId));
            updateDataSet();
            // The indicator index includes the header, so one is subtracted unless the song was
            // not found.
            int position = getPlayIndicatorIndex(ServiceUtils.getSongInfo().sid);
            if (position != -1) {
                songAdapter.setCheckedItem(position - 1);
            } else {
                songAdapter.setCheckedItem(position);
            }
            // Removing it from the offline copy keeps a later offline-all from downloading the
            // deleted song.
            if (offlineProgramme != null && offlineProgramme.songs != null) {
                int index = getPositionBySongId(offlineProgramme.songs, songId);
                if (index != -1) {
                    offlineProgramme.songs.remove(index);
                }
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
        }
    }


    /**
     * Fetches the user-daily or share list behind a progress dialog, with the endless footer
     * showing while it runs.
     */
    private class GetUserDailyOrShareDataTask extends ProgressDialogTask<Programme> {

        public GetUserDailyOrShareDataTask() {
            super(getActivity(), R.string.refreshing_user_daily_song_list_dialog_tip);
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
            // The fetched programme replaces simpleProgramme, and a share list gets the same fixed
            // id that handleBundle set.
            simpleProgramme = programme;
            if (isShare) {
                simpleProgramme.id = 112;
            }
            if (programme.creator != null && simpleProgramme.creator != null) {
                simpleProgramme.creator.name = programme.creator.name;
            }
            if (simpleProgramme.isCollected != programme.isCollected) {
                simpleProgramme.isCollected = programme.isCollected;
            }
            return programme;
        }

        /**
         * An error leaves the rows as they were and shows the empty view only when nothing is
         * listed.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            if (songAdapter.getCount() == 0) {
                setNoDataView();
            }
            ErrorHandler.handleException(getActivity(), e);
        }

        /**
         * An empty result shows the no-data view; rows are filled only if the cache did not
         * already fill them, then the programme is cached and the header is refreshed while the
         * view exists.
         */
        @Override
        protected void onSuccess(Programme programme) throws Exception {
            super.onSuccess(programme);
            if (programme.songs.isEmpty()) {
                noDataView.setData(new EmptyEntity(R.drawable.ic_empty_view_no_collect, getContext().getString(R.string.empty_view_not_data)));
                setNoDataView();
            }
            if (songAdapter.getCount() == 0) {
                iniSongsToListView(programme.songs);
            }
            // The cache write ends with a reload from the cache, which replaces the rows with the
            // cached copy.
            startInsertOrUpdateTask(programme);
            if (getView() != null) {
                updateHeaderUIByProgramme(simpleProgramme);
            }
            updatePlayingState();
        }

        /**
         * Runs after success or failure: stops endless loading, enables the buttons, moves the
         * indicator and hides the footer.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);

            enableButtons(true);
            updatePlayIndicator();

            listView.hideFooterRefreshing();
        }

        /**
         * Fetches at the online bitrate and, if the offline bitrate differs, a second time for
         * offlineProgramme; for example 128 and 320 kbps make two requests, while equal rates
         * share one object.
         */
        private Programme getUserDailyProgramme() throws ApiError, IOException {
            int onlineQuality = qualityManager.getOnlineKbps();
            int offlineQuality = qualityManager.getOfflineKbps();
            Programme programme = ApiUtils.getProgrammeUserDaily(onlineQuality);

            if (onlineQuality != offlineQuality) {
                offlineProgramme = ApiUtils.getProgrammeUserDaily(offlineQuality);
            } else {
                offlineProgramme = programme;
            }
            setUpdatedTime(programme);
            return programme;
        }

        private Programme getUserShareProgramme() throws ApiError, IOException {
            int onlineQuality = qualityManager.getOnlineKbps();
            int offlineQuality = qualityManager.getOfflineKbps();
            Programme programme = ApiUtils.getProgrammeShare(onlineQuality);

            if (onlineQuality != offlineQuality) {
                offlineProgramme = ApiUtils.getProgrammeShare(offlineQuality);
            } else {
                offlineProgramme = programme;
            }
            setUpdatedTime(programme);
            return programme;
        }
    }


    /**
     * Fetches a normal list's detail by id, with the same cache-first, fill-if-empty and
     * cache-write flow as the user-daily task.
     */
    private class GetDataTask extends SafeAsyncTask<Programme> {

        @Override
        protected void onPreExecute() throws Exception {
            listView.showFooterRefreshing();
        }

        /**
         * simpleProgramme becomes the fetched programme, so the creator and collect state come
         * from the server from then on.
         */
        @Override
        public Programme call() throws Exception {
            Programme programme = getOnLineProgramme();
            simpleProgramme = programme;
            simpleProgramme.creator.name = programme.creator.name;
            simpleProgramme.creator.picture = programme.creator.picture;
            if (simpleProgramme.isCollected != programme.isCollected) {
                simpleProgramme.isCollected = programme.isCollected;
            }
            return programme;
        }

        /**
         * Unlike the progress task, no dialog is involved; an error shows the empty view only when
         * the list is empty.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (songAdapter.getCount() == 0) {
                setNoDataView();
            }
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            if (programme.songs.isEmpty()) {
                noDataView.setData(new EmptyEntity(R.drawable.ic_empty_view_no_collect, getContext().getString(R.string.empty_view_not_data)));
                setNoDataView();
            }
            updateHeaderUIByProgramme(simpleProgramme);

            if (songAdapter.getCount() == 0) {
                iniSongsToListView(programme.songs);
            }
            startInsertOrUpdateTask(programme);
            // The creator id decides whether the collect button shows, so users do not collect
            // their own lists.
            String userId = programme.creator.id;
            updateIsMake(userId);
        }


        /**
         * An empty list only refreshes the buttons, which disables offline; otherwise endless
         * loading stops and the indicator is placed.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            if (songAdapter.getCount() <= 0) {
                checkAllOfflineThenUpdate(songAdapter.getAllItems());
            } else {
                listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
                updatePlayIndicator();
            }
            listView.hideFooterRefreshing();
        }

        /**
         * Same two-bitrate pattern as the user-daily fetch, using the list id from
         * simpleProgramme.
         */
        private Programme getOnLineProgramme() throws ApiError, IOException {
            int onlineQuality = qualityManager.getOnlineKbps();
            int offlineQuality = qualityManager.getOfflineKbps();
            Programme programme = ApiUtils.getProgrammeDetail(simpleProgramme.id, onlineQuality);
            if (onlineQuality != offlineQuality) {
                offlineProgramme = ApiUtils.getProgrammeDetail(simpleProgramme.id, offlineQuality);
            } else {
                offlineProgramme = programme;
            }
            setUpdatedTime(programme);
            return programme;
        }
    }

    /**
     * Passes the list's updated time to the playback list manager.
     */
    private void setUpdatedTime(Programme programme) {
        playbackListManager.setUpdatedTime(programme.updatedTime);
    }

    /**
     * Hides collect only when the user is logged in and is the creator; logged-out users always
     * see it.
     */
    private void updateIsMake(String userId) {
        AccountManager accountManager = FMApp.getFMApp().getAccountManager();
        if (accountManager.isLogin()) {
            if (userId.equals(accountManager.getUserId())) {
                tvCollect.setVisibility(View.GONE);
            } else {
                tvCollect.setVisibility(View.VISIBLE);
            }
        } else {
            tvCollect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index of the first song with the given sid, or -1 if none.
     */
    private int getPositionBySongId(List<OfflineSong> songs, String sid) {
        int position = -1;
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = songs.get(i);
            if (sid.equals(song.sid)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Sends the collect or uncollect request behind a progress dialog and applies the new state
     * only when the result is 0.
     */
    private class CollectTask extends ProgressDialogTask<Integer> {
        private int pid;
        private boolean collect;

        public CollectTask(int pid, boolean collect) {
            super(getActivity(), R.string.collect_operate_dialog_tip);
            this.pid = pid;
            this.collect = collect;
        }

        /**
         * Collect returns the server code unchanged; uncollect maps its boolean to 0 for success
         * and 1 for failure.
         */
        @Override
        public Integer run() throws Exception {
            boolean isCollectSuccess = false;
            if (collect) {
                return newFMApi.collectProgramme(String.valueOf(pid));
            } else {
                isCollectSuccess = newFMApi.unCollectProgramme(pid);
                return isCollectSuccess ? 0 : 1;
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            ErrorHandler.handleException(getActivity(), e);
        }

        /**
         * A collect result of 1 shows a different message than other non-zero codes; an uncollect
         * result of 1 shows the uncollect-failed message.
         */
        @Override
        protected void onSuccess(Integer isSuccess) throws Exception {
            super.onSuccess(isSuccess);
            if (collect) {
                if (isSuccess == 1) {
                    Toaster.showShort(getActivity(), R.string.complicate_collect_programme);
                } else if (isSuccess != 0) {
                    Toaster.showShort(getActivity(), R.string.collect_programme_failed);
                }
            } else {
                if (isSuccess == 1) {
                    Toaster.showShort(getActivity(), R.string.uncollect_programme_failed);
                }
            }
            // The collected count moves by one in the requested direction before the button, the
            // player and the broadcast are updated.
            if (isSuccess == 0) {
                simpleProgramme.isCollected = collect;
                simpleProgramme.collectedCount += (collect ? 1 : -1);
                updateCollect(collect);
            }
        }
    }

    /**
     * Reads the cached songs for this list id, if a cache entry exists, and puts them in the list.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            List<OfflineSong> songs = null;
            boolean isExist = ProgrammeCacheHelper.isExist(programmeId);
            if (isExist) {
                songs = ProgrammeCacheHelper.getSongsByProgrammeId(programmeId);
            }
            return songs;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        /**
         * The empty view is hidden only for a non-empty result; iniSongsToListView ignores null or
         * empty lists.
         */
        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            if (songs != null && !songs.isEmpty()) {
                hideNoDataView();
            }
            iniSongsToListView(songs);
        }
    }

    /**
     * Writes a fetched programme to the cache, then reloads the list from the cache on success.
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
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        /**
         * Reloading here makes the rows show the cached copy just written.
         */
        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            iniWithCache();
        }
    }

    /**
     * Loads the songs stored on the device for this list id from the cache.
     */
    private class RefreshOfflineSongTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            return ProgrammeCacheHelper.getOfflineSongsByProgrammeId(programmeId);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        /**
         * Shows the stored songs, then moves the indicator to the playing song.
         */
        @Override
        protected void onSuccess(List<OfflineSong> songList) throws Exception {
            super.onSuccess(songList);
            refreshOfflineSongs(songList);
            updatePlayIndicator();
        }
    }

    private void setNoDataView() {
        // A retry that fails or comes back empty adds the view again, so it is detached first,
        // and shown again in case hideNoDataView hid it since.
        noDataView.hideNoDataView();
        noDataView.getView().setVisibility(View.VISIBLE);
        flContainer.addView(noDataView.getView());
        noDataView.setMargin(flContainer);
    }

    /**
     * Hides the empty view without detaching it; setNoDataView detaches it before adding it again.
     */
    private void hideNoDataView() {
        if (noDataView == null) {
            return;
        }
        noDataView.getView().setVisibility(View.GONE);
        noDataView.setMargin(flContainer);
    }
}
