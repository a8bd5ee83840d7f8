/*
 * Shows the offline music screen: fixed header rows for all songs, red-heart songs and, when
 * shared songs exist, friend shares, a personal MHz row, and a list of offline programmes and
 * albums sorted newest first. Data comes from the two downloader managers and the cache helpers.
 * handleListView rebuilds the rows, refreshHeaders sets each header's progress bar, and
 * RefreshSongListTask fills in per-row song counts afterwards. updatePlayingIndicator reads
 * playback state from ServiceUtils and runs again after list rebuilds, pause-button bus events,
 * state and channel callbacks, and row play clicks. Download listeners and the bus registration
 * are added during creation and removed in onDestroy.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.component.ExpandableListView;
import com.talderex.radio.component.LoadingProgressBar;
import com.talderex.radio.component.MyOfflineProgressBar;
import com.talderex.radio.component.datepicture.DatePictureFactory;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.album.AlbumPlayer;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收藏，专辑，推荐歌单
 */
@Deprecated
public class MyOfflineFragment extends BasePlayFragment implements View.OnClickListener, DownloaderManagerNew.DownloadStateListener, DownloaderManagerNew.OnDataUpdateListener, PanelListener {


    private String TAG = this.getClass().getName();
    private RelativeLayout rlBack;
    private TextView tvExit;
    private ImageView ivSettings;
    private RelativeLayout rlLoadingState;
    private TextView tvLoadingState;
    private LoadingProgressBar loadingProgressBar;
    /**
     * Rows the adapter currently shows. The adapter is built on this same list instance, so
     * handleListView clears and refills it in place and then notifies; it is never replaced. It
     * holds at most three rows until the list is opened.
     */
    private ArrayList<ListItem> listItems;
    private ExpandableListView expandableListView;
    private MyOfflineFragmentAdapter adapter;
    private ImageView ivPlayAllSong;
    private ImageView ivPlayRedHeart;
    private Button btnSeeMoreSongList;
    private MyOfflineProgressBar offlineProgressbarAll;
    private MyOfflineProgressBar offlineProgressbarRedHeart;
    private Button btnLayer;
    private DownloaderManagerNew downloaderManagerNew;
    private DownloaderManagerMHz downloaderManagerMHz;
    /**
     * It is only ever set to true, by the see-more button. Once set, handleListView shows every
     * row instead of the first three.
     */
    private boolean isListViewOpened = false;
    private PlaybackListManager playbackListManager;
    /**
     * Stays null when the share header is not added at creation because there are no offline share
     * songs, so every use checks it.
     */
    private MyOfflineProgressBar offlineProgressbarShare;
    private NetworkManager networkManager;

    /**
     * Null, like the other share-header views, whenever the share header was not added.
     */
    private ImageView ivPlayShare;
    private ImageView ivPlayIndicatorAllSong;
    private ImageView ivPlayIndicatorPersonalMHz;
    private ImageView ivPlayIndicatorRedHeart;
    private ImageView ivPlayIndicatorShare;
    private LinearLayout llPersonalMHz;
    private ImageView ivPlayPersonalMHz;
    private CircleImageView ivAvatar;

    /**
     * The most recently started count task; startRefreshSongListTask cancels it before replacing
     * it, so at most one is held.
     */
    private RefreshSongListTask refreshSongListTask;
    private TextView tvPersonalMHzSongCount;
    private ProgressBar pbPersonalMHzLoading;
    private ImageView ivPersonalMHzOfflineDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; from here on, bus events reach
        // onEventMainThread.
        FMBus.getInstance().register(this);
    }

    /**
     * Dispatches bus events by id. Pause clicks redraw the indicators. Personal MHz events redraw
     * that row; a change event first re-evaluates its enabled state, which may clear its songs. A
     * red-heart tab request finishes the host activity. A finished song download refreshes the
     * headers and recounts the rows.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        if (busEvent.eventId == FMBus.BUS_ID_PAUSE_BUTTON_CLICK) {
            updatePlayingIndicator();
        } else if (busEvent.eventId == FMBus.BUS_ID_CHANGE_OFFLINE_PERSONAL_MHZ) {
            updatePersonalMhzComponentState();
            updateUIWhenOfflinePersonalMHz();
        } else if (busEvent.eventId == FMBus.BUS_ID_PERSONAL_MHZ_OFFLINE_STATE_CHANGE) {
            updateUIWhenOfflinePersonalMHz();
        } else if (busEvent.eventId == FMBus.BUS_ID_PERSONAL_MHZ_SONG_OFFLINE_CALLBACK) {
            updateUIWhenOfflinePersonalMHz();
        } else if (busEvent.eventId == FMBus.BUS_ID_INTENT_TO_RED_HEART_TAB) {
            getActivity().finish();
        } else if (busEvent.eventId == FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED) {
            refreshHeaders();
            startRefreshSongListTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offline, container, false);
        iniComponent(view);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        networkManager = FMApp.getFMApp().getNetworkManager();
        handleIntent();
        updatePlayingIndicator();
        return view;
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updatePlayingIndicator();
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        // A layer button is shown only while the sliding panel is expanded. Tapping it hides it
        // and asks over the bus for the sliding fragment to close.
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
     * Shows either the exit text or the back area, never both, based on the boolean extra
     * show_exit_button of the host activity's intent; a missing extra means the back area.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        boolean isBackExit = intent.getBooleanExtra("show_exit_button", false);
        if (isBackExit) {
            tvExit.setVisibility(View.VISIBLE);
            rlBack.setVisibility(View.GONE);
        } else {
            tvExit.setVisibility(View.GONE);
            rlBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The header views are created first, which assigns the header play
     * buttons, indicators and progress bars. updateLoadingState, updateUIWhenOfflinePersonalMHz
     * and handleListView come after, because they all write to those fields.
     */
    private void iniComponent(View view) {
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerMHz = FMApp.getFMApp().getDownloaderManagerMHz();
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        rlBack = (RelativeLayout) view.findViewById(R.id.rlBack);
        tvExit = (TextView) view.findViewById(R.id.tvExit);
        ivSettings = (ImageView) view.findViewById(R.id.ivSettings);
        rlLoadingState = (RelativeLayout) view.findViewById(R.id.rlLoadingState);
        loadingProgressBar = (LoadingProgressBar) view.findViewById(R.id.loadingProgressBar);
        tvLoadingState = (TextView) view.findViewById(R.id.tvLoadingState);
        btnSeeMoreSongList = (Button) view.findViewById(R.id.btnSeeMoreSongList);
        // 漫游电台
        {
            // Personal MHz row: the row and its play button both route clicks to onClick, and
            // their enabled state is set at once from the MHz manager.
            ivPlayIndicatorPersonalMHz = (ImageView) view.findViewById(R.id.img_player_indicator);
            llPersonalMHz = (LinearLayout) view.findViewById(R.id.llPersonalMHz);
            ivPlayPersonalMHz = (ImageView) view.findViewById(R.id.ivPersonalMHzPlay);
            tvPersonalMHzSongCount = (TextView) view.findViewById(R.id.tvPersonalMHzSongCount);
            ivPersonalMHzOfflineDone = (ImageView) view.findViewById(R.id.ivPersonalMHzOfflineDone);
            pbPersonalMHzLoading = (ProgressBar) view.findViewById(R.id.pbPersonalMHzLoading);
            llPersonalMHz.setOnClickListener(this);
            ivPlayPersonalMHz.setOnClickListener(this);
            updatePersonalMhzComponentState();
        }

        ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
        String url = FMApp.getFMApp().getAccountManager().getAvatar();
        // The avatar is loaded only for a non-null, non-empty URL; otherwise the layout's own
        // image stays.
        if (url != null && !url.isEmpty()) {
            ImageUtils.displayImage(getActivity(), url, ivAvatar, R.drawable.ic_avatar_default);
        }
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // The list is created before the adapter so the adapter holds this exact instance.
        listItems = new ArrayList<>();
        adapter = new MyOfflineFragmentAdapter(getActivity(), listItems);

        // 全部歌曲，红心，分享
        expandableListView.addHeaderView(getAllSongsHeaderView(), null, false);
        // Headers go in fixed order: all songs, red heart, then share. None of them is selectable.
        // The share header is added only here, and only if offline share songs exist at this
        // moment.
        expandableListView.addHeaderView(getRedHeartSongsHeaderView(), null, false);
        if (hasOfflineShareSongs()) {
            expandableListView.addHeaderView(getShareSongsHeaderView(), null, false);
        }
        expandableListView.setAdapter(adapter);
        expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header rows, so these are subtracted. With three
                // headers, position 3 maps to listItems index 0; with two headers, position 2
                // does.
                int realIndex = position - expandableListView.getHeaderViewsCount();
                ListItem listItem = listItems.get(realIndex);
                if (listItem.type == ListItem.TYPE_ALBUM) {
                    UIUtils.startAlbumOfflineActivity(getActivity(), listItem.id);
                } else {
                    Programme p = ProgrammeCacheHelper.get(Integer.parseInt(listItem.id));
                    new SimpleProgramme(p);
                }
            }
        });
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is passed on. The item is read from listItems when the dialog
                // opens, so a rebuild while it is shown does not change what is deleted.
                int realIndex = position - expandableListView.getHeaderViewsCount();
                showConfirmDialog(realIndex);
                return true;
            }
        });
        rlBack.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        rlLoadingState.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        btnSeeMoreSongList.setOnClickListener(this);
        // These registrations pair with the removals in onDestroy.
        downloaderManagerNew.addDownloadStateListener(this);
        downloaderManagerNew.addOnDataUpdateListener(this);
        // Syncs the loading banner with the download state at creation. runOnUiThread runs it at
        // once, because this call is already on the UI thread.
        updateLoadingState(downloaderManagerNew.getCurrentDownloadState());
        adapter.setOnPlayButtonClicked(new MyOfflineFragmentAdapter.OnPlayButtonClicked() {
            @Override
            public void onClicked(int position) {
                ListItem listItem = adapter.getItem(position);
                // If the tapped row is the offline list now loaded in the service, the button only
                // toggles pause and play. Otherwise it starts that album or programme from its
                // first song.
                if (isCurrentPlaying(listItem.id)) {
                    if (ServiceUtils.isPlaying()) {
                        ServiceUtils.pause();
                    } else {
                        ServiceUtils.play();
                    }
                } else {
                    if (listItem.type == ListItem.TYPE_ALBUM) {
                        playAlbum(listItem.id);
                    } else {
                        playSongList(listItem.id);
                    }
                }

                updatePlayingIndicator();
            }
        });
        updateUIWhenOfflinePersonalMHz();
        // This comes last. It fills the rows, refreshes the headers and starts the count task, and
        // all of that needs the header views and the adapter built above.
        handleListView();
    }

    /**
     * True only when the service's playlist id equals the row id parsed as an int, and the loaded
     * list is an offline album or an offline programme.
     */
    private boolean isCurrentPlaying(String id) {
        return ServiceUtils.getPlayListId() == Integer.parseInt(id) && (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME);
    }

    /**
     * Resolves the album from the cache, then its song ids, then the matching offline songs,
     * attaches those to the album and plays from index 0. A missing album, an empty or null id
     * list, or a null song list makes it do nothing.
     */
    private void playAlbum(String id) {
        int aid = Integer.parseInt(id);
        Album album = AlbumCacheHelper.getAlbumById(aid);
        if (album != null) {
            List<String> songIds = album.getIdListByIdStr();
            if (songIds != null && !songIds.isEmpty()) {
                List<OfflineSong> offlineSongs = SongCacheHelper.getOfflineSongsById(songIds);
                if (offlineSongs != null) {
                    album.offlineSongs = offlineSongs;
                    AlbumPlayer player = new AlbumPlayer();
                    player.playOfflineAlbum(album, 0);
                }
            }
        }
    }

    /**
     * Switches the playback list to the programme's offline songs from index 0 when there is at
     * least one. The statistics event is recorded whether or not playback switched.
     */
    private void playSongList(String id) {
        Programme programme = ProgrammeCacheHelper.get(Integer.parseInt(id));
        List<OfflineSong> offlineSongs = ProgrammeCacheHelper.getSongsByProgrammeId(programme.id);
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            playbackListManager.switchToOfflineProgramme(offlineSongs, 0, programme, activityListener, MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME);
        }
        StaticsUtils.recordEvent(getActivity(), "OfflineSonglistQuickstart");
    }

    @Override
    public void onChangeToMobile() {
        super.onChangeToMobile();
        updateUIWhenOfflinePersonalMHz();
    }

    @Override
    public void onChangeToOffline() {
        super.onChangeToOffline();
        updateUIWhenOfflinePersonalMHz();
    }

    /**
     * Posts its work with runOnUiThread, so it can be called off the UI thread, and does nothing
     * while no activity is attached. The spinner follows the MHz downloader. The count text then
     * depends on whether the feature is both enabled and switched on for offline use.
     */
    private void updateUIWhenOfflinePersonalMHz() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloaderManagerMHz.isDownloading()) {
                        pbPersonalMHzLoading.setVisibility(View.VISIBLE);
                    } else {
                        pbPersonalMHzLoading.setVisibility(View.INVISIBLE);
                    }
                    final boolean canPlayOfflinePersonalMHzInfo = downloaderManagerMHz.isPersonalMhzEnable() && downloaderManagerMHz.isOpenOfflinePersonalMhz();
                    if (canPlayOfflinePersonalMHzInfo) {
                        List<OfflineSong> offlineSongs = downloaderManagerMHz.getPersonalHMzOfflineSongs();
                        int downloadedSongCount = 0;
                        if (offlineSongs != null) {
                            downloadedSongCount = offlineSongs.size();
                        }
                        int totalCount = downloaderManagerMHz.getPersonalMHzSongCountToBeOffline();
                        // Example: 3 downloaded of 10 gives ·3/10 and hides the done icon. 10 of
                        // 10 shows the total with the done icon, and removes the spinner even if
                        // the downloader is still running. A null song list counts as 0
                        // downloaded, so 0 of 0 takes the done branch.
                        if (downloadedSongCount < totalCount) {
                            String info = "·" + downloadedSongCount + "/" + totalCount;
                            tvPersonalMHzSongCount.setText(info);
                            ivPersonalMHzOfflineDone.setVisibility(View.GONE);
                        } else {
                            String info = "·" + totalCount + "首";
                            tvPersonalMHzSongCount.setText(info);
                            ivPersonalMHzOfflineDone.setVisibility(View.VISIBLE);
                            pbPersonalMHzLoading.setVisibility(View.GONE);
                        }
                    } else {
                        // When the feature is off or not switched on, the row shows the
                        // not-offlined text and hides both the spinner and the done icon, whatever
                        // the downloader is doing.
                        String info = "·" + "未离线";
                        tvPersonalMHzSongCount.setText(info);
                        pbPersonalMHzLoading.setVisibility(View.INVISIBLE);
                        ivPersonalMHzOfflineDone.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The row is clickable whenever the feature is enabled; its play button also needs offline
     * mode switched on. If the feature is disabled but offline MHz songs remain, they are cleared
     * through the manager and the row is redrawn. With no songs, nothing is cleared.
     */
    private void updatePersonalMhzComponentState() {
        boolean isPersonalMhzEnable = downloaderManagerMHz.isPersonalMhzEnable();
        llPersonalMHz.setEnabled(isPersonalMhzEnable);
        ivPlayPersonalMHz.setEnabled(isPersonalMhzEnable && downloaderManagerMHz.isOpenOfflinePersonalMhz());
        if (downloaderManagerMHz.isPersonalMhzEnable() == false) {
            List<OfflineSong> offlineSongs = downloaderManagerMHz.getPersonalHMzOfflineSongs();
            if (offlineSongs != null && !offlineSongs.isEmpty()) {
                downloaderManagerMHz.clear();
                updateUIWhenOfflinePersonalMHz();
            }
        }
    }

    /**
     * Decides at creation whether the share header is added; a null list counts as none.
     */
    private boolean hasOfflineShareSongs() {
        List<OfflineSong> songs = downloaderManagerNew.getOfflineShareSongs();
        if (songs != null && !songs.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the visible rows from getListViewData. Example: with five programmes and albums and
     * the list not yet opened, only the three newest are shown and the see-more button appears.
     * With three or fewer, or after opening, all are shown and the button is hidden.
     */
    private void handleListView() {
        listItems.clear();
        List<ListItem> listItemsData = getListViewData();
        if (listItemsData.size() > 3 && !isListViewOpened) {
            listItems.add(listItemsData.get(0));
            listItems.add(listItemsData.get(1));
            listItems.add(listItemsData.get(2));
            btnSeeMoreSongList.setVisibility(View.VISIBLE);
        } else {
            listItems.addAll(listItemsData);
            btnSeeMoreSongList.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updatePlayingIndicator();
        }
        refreshHeaders();
        // The count task copies listItems when it is constructed, so it has to start after the
        // rows are refilled.
        startRefreshSongListTask();
    }

    /**
     * 获取离线歌单和专辑，按更新时间倒序
     */
    private List<ListItem> getListViewData() {
        // Programmes with type 1 become daily rows with a generated date picture; other programmes
        // become common rows with their cover; albums become album rows. The result holds every
        // item, not only the first three.
        List<ListItem> listItems = new ArrayList<>();
        {// 歌单
            List<Programme> programmes = getTotalProgramme();
            if (programmes != null && !programmes.isEmpty()) {
                for (Programme programme : programmes) {
                    ListItem item = new ListItem();
                    item.id = String.valueOf(programme.id);
                    item.title = programme.title;
                    item.updateTime = programme.updateTime;
                    if (programme.type == 1) {
                        item.type = ListItem.TYPE_PROGRAMME_DAILY;
                        // The date picture is built from updatedTime, parsed to milliseconds, or 0
                        // when missing, at a scale derived from 32dp. This is a different field
                        // from updateTime, which drives the sorting.
                        item.userDailyBitmap = DatePictureFactory.getImage(getActivity(), getFormattedTime
                                (programme.updatedTime), MiscUtils.changeDpToPixel(32) / 168f);
                    } else {
                        item.type = ListItem.TYPE_PROGRAMME_COMMON;
                        item.picture = programme.cover;
                    }
                    listItems.add(item);
                }
            }
        }
        {// 专辑
            List<Album> albums = getTotalAlbums();
            if (albums != null && !albums.isEmpty()) {
                for (Album album : albums) {
                    ListItem item = new ListItem();
                    item.id = String.valueOf(album.id);
                    item.title = album.title;
                    item.picture = album.picture;
                    item.updateTime = album.updateTime;
                    item.type = ListItem.TYPE_ALBUM;
                    listItems.add(item);
                }
            }
        }
        // Sorts newest first by updateTime. Example: times 10, 30, 20 become 30, 20, 10.
        // Collections.sort is stable, so items with equal times keep insertion order, with
        // programmes ahead of albums.
        Collections.sort(listItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                if (lhs.updateTime > rhs.updateTime) {
                    return -1;
                } else if (lhs.updateTime < rhs.updateTime) {
                    return 1;
                }
                return 0;
            }
        });
        return listItems;
    }

    /**
     * Cancels and drops any earlier count task before starting a fresh one over the current rows,
     * so repeated rebuilds leave only one task referenced.
     */
    private void startRefreshSongListTask() {
        if (refreshSongListTask != null) {
            refreshSongListTask.cancel(true);
            refreshSongListTask = null;
        }
        refreshSongListTask = new RefreshSongListTask();
        refreshSongListTask.execute();
    }

    /**
     * Updates the red-heart, all-songs and share progress bars from the downloader's completed and
     * pending lists. When no share header was added, refreshHeader skips the null share bar.
     */
    private void refreshHeaders() {
        refreshRedHeartHeader();
        {// 刷新列表页“全部收藏”离线状态
            int completedSongSize = downloaderManagerNew.getCompletedSongs().size();
            int unCompletedSongSize = downloaderManagerNew.getUnCompletedSongs().size();
            LogUtils.e(TAG, "completedSongSize:" + completedSongSize + "unCompletedSongSize:" +
                    unCompletedSongSize);
            refreshHeader(completedSongSize, unCompletedSongSize, offlineProgressbarAll);
        }
        {// 刷新列表页“好友分享”离线状态
            int completeShareSongSize = downloaderManagerNew.getOfflineShareSongs().size();
            int unCompleteShareSongSize = downloaderManagerNew.getUnOfflineShareSongs().size();
            LogUtils.e(TAG, "completeShareSongSize:" + completeShareSongSize + "unCompleteShareSongSize:" +
                    unCompleteShareSongSize);
            refreshHeader(completeShareSongSize, unCompleteShareSongSize, offlineProgressbarShare);
        }
    }

    /**
     * The done count comes from the cached red-heart offline songs. The pending count is how many
     * songs in the downloader's uncompleted queue are also among its not-yet-offline red songs.
     * Example: 4 done and 2 pending shows offlining 4 of 6; 4 and 0 shows done with 4; 0 and 0
     * shows not offlined.
     */
    private void refreshRedHeartHeader() {
        // 刷新列表页“红心”离线状态
        int completedRedHeartSongSize = SongCacheHelper.getAllRedHeartOfflineSongs().size();
        List<OfflineSong> completedSongs = downloaderManagerNew.getUnCompletedSongs();
        List<OfflineSong> redSongs = downloaderManagerNew.getUnOfflineRedSongs();
        int unCompletedRedHeartSongsInQueue = 0;
        // The queue is matched only when it is non-empty; an empty or null queue leaves the
        // pending count at 0.
        if (completedSongs != null && !completedSongs.isEmpty()) {
            unCompletedRedHeartSongsInQueue = getUnOfflineRedHeartSongCountInOfflineQueue(completedSongs, redSongs);
        }
        if (completedRedHeartSongSize == 0 && unCompletedRedHeartSongsInQueue == 0) {
            // TODO 这里有问题，如果添加了一首新歌（加红心，非分享），需要离线的话，用户点了全部离线，这首新歌没在未完成队列，也没在离线完成队列，这里就会是未离线状态
            offlineProgressbarRedHeart.setStateUnOffline();
        } else if (unCompletedRedHeartSongsInQueue > 0) {
            offlineProgressbarRedHeart.setStateOfflining(completedRedHeartSongSize, completedRedHeartSongSize +
                    unCompletedRedHeartSongsInQueue);
        } else if (completedRedHeartSongSize > 0 && unCompletedRedHeartSongsInQueue == 0) {
            offlineProgressbarRedHeart.setStateDone(completedRedHeartSongSize);
        } else if (completedRedHeartSongSize == 0) {
            offlineProgressbarRedHeart.setStateUnOffline();
        }
        LogUtils.e(TAG, "completedRedHeartSongSize:" + completedRedHeartSongSize + "unCompletedRedHeartSongsInQueue:" +
                unCompletedRedHeartSongsInQueue);
    }

    /**
     * Counts entries of the first list whose sid also appears in the second, matching by sid
     * string. Example: first sids a, b, c and second sids b, c, d give 2. A sid repeated in the
     * first list counts each time. Either list null or empty gives 0.
     */
    private int getUnOfflineRedHeartSongCountInOfflineQueue(List<OfflineSong> completedSongs, List<OfflineSong>
            redHeartSongs) {
        if (completedSongs == null || completedSongs.isEmpty() || redHeartSongs == null || redHeartSongs.isEmpty()) {
            return 0;
        }
        List<String> completedSids = new ArrayList<>();
        for (OfflineSong song : completedSongs) {
            completedSids.add(song.sid);
        }
        List<String> redHeartSids = new ArrayList<>();
        for (OfflineSong song : redHeartSongs) {
            redHeartSids.add(song.sid);
        }
        List<String> result = new ArrayList<>();
        for (String sid : completedSids) {
            if (redHeartSids.contains(sid)) {
                result.add(sid);
            }
        }
        return result.size();
    }

    /**
     * Three outcomes: both counts 0 shows not offlined; a done count with nothing pending shows
     * done; anything else shows progress over the total. Example: 3 done and 2 pending gives
     * offlining 3 of 5, and 0 done with 2 pending gives 0 of 2.
     */
    private void refreshHeader(int completedSongSize, int unCompletedSongSize, MyOfflineProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        if (completedSongSize == unCompletedSongSize && completedSongSize == 0) {
            progressBar.setStateUnOffline();
        } else if (completedSongSize != 0 && unCompletedSongSize == 0) {
            progressBar.setStateDone(completedSongSize);
        } else {
            progressBar.setStateOfflining(completedSongSize, completedSongSize + unCompletedSongSize, false);
        }
    }

    /**
     * Tells each header bar and the adapter whether offlining is in progress, then redraws the
     * rows; the share bar is optional.
     */
    private void setLoadingState(boolean isOfflineing) {
        offlineProgressbarAll.setOfflineing(isOfflineing);
        offlineProgressbarRedHeart.setOfflineing(isOfflineing);
        if (offlineProgressbarShare != null) {
            offlineProgressbarShare.setOfflineing(isOfflineing);
        }
        adapter.setLoading(isOfflineing);
        adapter.notifyDataSetChanged();
    }

    /**
     * Number of offline songs cached for the programme; a null list counts as 0.
     */
    private int getOfflineSongCount(int programmeId) {
        List<OfflineSong> songs = ProgrammeCacheHelper.getOfflineSongsByProgrammeId(programmeId);
        if (songs == null) {
            return 0;
        } else {
            return songs.size();
        }
    }

    /**
     * Album counterpart of getOfflineSongCount; a null list counts as 0.
     */
    private int getOfflineSongCountByAlbumId(int albumId) {
        List<OfflineSong> songs = AlbumCacheHelper.getOfflineSongsByAlbumId(albumId);
        if (songs == null) {
            return 0;
        } else {
            return songs.size();
        }

    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default locale into epoch milliseconds. Null or
     * empty input returns 0. A string that fails to parse shows a toast and falls back to the
     * current time, since date starts as new Date().
     */
    private long getFormattedTime(String time) {
        if (time != null && !time.isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault());
            Date date = new Date();
            try {
                date = formatter.parse(time);
            } catch (ParseException e) {
                Toaster.show("私人歌单，解析服务端时间有误");
            }
            return date.getTime();
        }
        return 0;
    }

    /**
     * Asks before deleting a row's offline content. Only the positive button acts: an album row
     * passes its cached offline songs to the downloader's delete call, a programme row passes its
     * songs, and then the rows are rebuilt. Cancelling changes nothing.
     */
    private void showConfirmDialog(final int position) {
        final ListItem listItem = listItems.get(position);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.fragment_my_offline_dialog_tip).setCancelable(true).setListener(new
                DialogResultListener() {
            @Override
            public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    if (listItem.type == ListItem.TYPE_ALBUM) {
                        int albumId = Integer.parseInt(listItem.id);
                        List<OfflineSong> offlineSongs = AlbumCacheHelper.getOfflineSongsByAlbumId(albumId);
                        downloaderManagerNew.deleteAlbumAndSongs(albumId, offlineSongs);
                        handleListView();
                    } else {
                        int programmeId = Integer.parseInt(listItem.id);
                        List<OfflineSong> songs = ProgrammeCacheHelper.getSongsByProgrammeId(programmeId);
                        downloaderManagerNew.deleteProgrammeAndSongs(programmeId, songs);
                        handleListView();
                    }
                }
            }
        });
        builder.create().show(getActivity());
    }


    @Override
    public void onStateChange(int state) {
        updateLoadingState(state);
    }

    @Override
    public void onSongListUpdate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startRefreshSongListTask();
            }
        });
    }

    @Override
    public void onAlbumUpdate() {
        handleListView();
    }

    @Override
    public void onUnCompletedSongUpdate() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloaderManagerNew.removeDownloadStateListener(this);
        downloaderManagerNew.removeOnDataUpdateListener(this);
        FMBus.getInstance().unregister(this);
    }

    private ArrayList<Programme> getTotalProgramme() {
        return FMApp.getFMApp().getDownloaderManagerNew().getOfflineProgrammes();
    }

    private ArrayList<Album> getTotalAlbums() {
        return FMApp.getFMApp().getDownloaderManagerNew().getOfflineAlbums();
    }

    /**
     * Runs on the UI thread. State 0 shows the banner with setLoading(true) and marks the rows
     * loading. State 1 shows the banner with setLoading(false) and clears loading. State 2 hides
     * the banner, rebuilds the list and clears loading. Any other value only rewrites the count,
     * which is always taken from the pending queue size.
     */
    private void updateLoadingState(final int state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        rlLoadingState.setVisibility(View.VISIBLE);
                        loadingProgressBar.setLoading(true);
                        setLoadingState(true);
                        break;
                    case 2:
                        rlLoadingState.setVisibility(View.GONE);
                        handleListView();
                        setLoadingState(false);
                        break;
                    case 1:
                        rlLoadingState.setVisibility(View.VISIBLE);
                        loadingProgressBar.setLoading(false);
                        setLoadingState(false);
                        break;
                }
                updateLoadingCount(downloaderManagerNew.getUnCompletedSongs().size());
            }
        });
    }

    /**
     * Writes the pending song count into the banner text and logs it.
     */
    private void updateLoadingCount(int songCountToBeDownload) {
        LogUtils.e("******songCountToBeDownload******", songCountToBeDownload + "");
        tvLoadingState.setText("正在离线 " + songCountToBeDownload + " 首歌曲");
    }

    /**
     * Inflates the shared header layout and stores its indicator, play button and progress bar in
     * the all-songs fields. The play button goes to onClick, while a tap elsewhere on the row
     * opens the offline songs screen with argument 0.
     */
    private View getAllSongsHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout
                .list_item_my_offline_header, null, false);
        ImageView ivIcon = (ImageView) headerView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        ivPlayIndicatorAllSong = (ImageView) headerView.findViewById(R.id.img_player_indicator);
        ivPlayAllSong = (ImageView) headerView.findViewById(R.id.ivPlay);
        offlineProgressbarAll = (MyOfflineProgressBar) headerView.findViewById(R.id.offlineProgressbar);
        ivIcon.setImageResource(R.drawable.ic_my_offline_all_song);
        tvTitle.setText(getString(R.string.fragment_my_offline_all_songs));
        ivPlayAllSong.setOnClickListener(MyOfflineFragment.this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startAllOfflineSongsActivity(getActivity(), 0);
                StaticsUtils.recordEvent(getActivity(), "OfflineAllEntry");
            }
        });
        return headerView;
    }

    /**
     * Same layout as the all-songs header, bound to the red-heart fields; a row tap opens the
     * songs screen with argument 1.
     */
    private View getRedHeartSongsHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout
                .list_item_my_offline_header, null, false);
        ImageView ivIcon = (ImageView) headerView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        ivPlayIndicatorRedHeart = (ImageView) headerView.findViewById(R.id.img_player_indicator);
        ivPlayRedHeart = (ImageView) headerView.findViewById(R.id.ivPlay);
        offlineProgressbarRedHeart = (MyOfflineProgressBar) headerView.findViewById(R.id.offlineProgressbar);
        ivIcon.setImageResource(R.drawable.ic_my_offline_red_heart);
        tvTitle.setText(getString(R.string.fragment_my_offline_red_heart));
        ivPlayRedHeart.setOnClickListener(MyOfflineFragment.this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startAllOfflineSongsActivity(getActivity(), 1);
                StaticsUtils.recordEvent(getActivity(), "OfflineRedheartEntry");
            }
        });
        return headerView;
    }

    /**
     * Same layout again for shared songs, opening the songs screen with argument 2. Unlike the
     * other two headers, a row tap here records no statistics event.
     */
    private View getShareSongsHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout
                .list_item_my_offline_header, null, false);
        final ImageView ivIcon = (ImageView) headerView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        ivPlayIndicatorShare = (ImageView) headerView.findViewById(R.id.img_player_indicator);
        ivPlayShare = (ImageView) headerView.findViewById(R.id.ivPlay);
        offlineProgressbarShare = (MyOfflineProgressBar) headerView.findViewById(R.id.offlineProgressbar);
        ivIcon.setImageResource(R.drawable.ic_my_offline_share);
        tvTitle.setText(getString(R.string.fragment_my_offline_share));
        ivPlayShare.setOnClickListener(MyOfflineFragment.this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startAllOfflineSongsActivity(getActivity(), 2);
            }
        });
        return headerView;
    }


    @Override
    public void onClick(View v) {
        if (v.equals(rlBack)) {
            getActivity().finish();
        } else if (v.equals(tvExit)) {
            // Exit finishes at once on Wi-Fi, or when online playback is allowed on the current
            // network; otherwise a confirm dialog is shown instead.
            if (NetworkManager.isWifiConnected(getActivity())) {
                getActivity().finish();
            } else if (networkManager.canPlayOnline(getActivity())) {
                getActivity().finish();
            } else {
                OfflineExitDialogFragment dialogFragment = new OfflineExitDialogFragment();
                dialogFragment.show(getFragmentManager(), "a");
            }
        } else if (v.equals(ivSettings)) {
            UIUtils.startSettingActivity(getActivity());
        } else if (v.equals(btnSeeMoreSongList)) {
            // Opening the list is one-way; handleListView then adds every row.
            isListViewOpened = true;
            handleListView();
            adapter.notifyDataSetChanged();
            btnSeeMoreSongList.setVisibility(View.GONE);
        } else if (v.equals(rlLoadingState)) {
            UIUtils.startOffliningActivity(getActivity());
            StaticsUtils.recordEvent(getActivity(), "OfflineStatusEntry");
        } else if (v.equals(ivPlayAllSong)) {
            if (ServiceUtils.getPlayListId() == 113) {
                if (ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else {
                    ServiceUtils.play();
                }
            } else {
                ProgrammeSwitchUtils.switchAllSongProgramme(activityListener);
            }
            StaticsUtils.recordEvent(getActivity(), "OfflineAllQuickstart");
        } else if (v.equals(ivPlayRedHeart)) {
            if (ServiceUtils.getPlayListId() == 111) {
                if (ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else {
                    ServiceUtils.play();
                }
            } else {
                ProgrammeSwitchUtils.switchRedHeartOfflineProgramme(activityListener);

            }
            StaticsUtils.recordEvent(getActivity(), "OfflineRedheartQuickstart");
        } else if (v.equals(ivPlayShare)) {
            if (ServiceUtils.getPlayListId() == 112) {
                if (ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else {
                    ServiceUtils.play();
                }
            } else {
                ProgrammeSwitchUtils.switchShareSongProgramme(activityListener);
            }
        } else if (v.equals(ivPlayPersonalMHz)) {
            if (ServiceUtils.getPlayListId() == 114) {
                if (ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else {
                    ServiceUtils.play();
                }
            } else {
                ProgrammeSwitchUtils.switchPersonalMHz(activityListener);
            }
            StaticsUtils.recordEvent(getActivity(), "OfflineMHzQuickstart");
        } else if (v.equals(llPersonalMHz)) {
            UIUtils.startPersonalMHzManageActivity(getActivity());
        }
    }

    /**
     * One list row for a programme or album. The id holds a numeric id as text and is parsed with
     * Integer.parseInt wherever it is used. userDailyBitmap is set only for daily rows, and
     * picture only for common and album rows. offlineSongCount stays 0 until RefreshSongListTask
     * fills it.
     */
    class ListItem {
        public static final int TYPE_PROGRAMME_DAILY = 0;
        public static final int TYPE_PROGRAMME_COMMON = 1;
        public static final int TYPE_ALBUM = 2;

        public String id;
        public String title;
        public int type;
        public int offlineSongCount;
        public long updateTime;
        public Bitmap userDailyBitmap;
        public String picture;
    }

    @Override
    public void updateChannel(int playbackListType, int id, String channelTitle) {
        LogUtils.e(TAG, "playbackListType:" + playbackListType + " " + "playbackListId:" + id + " " + "title:" +
                channelTitle);
        updatePlayingIndicator();
    }

    /**
     * Enables the all-songs play button only when the downloader has completed songs, and the
     * red-heart button only when cached red-heart offline songs exist. Otherwise each is disabled
     * and shown gray.
     */
    private void checkPlayButtonEnable() {
        List<OfflineSong> songs = downloaderManagerNew.getCompletedSongs();
        if (songs != null && !songs.isEmpty()) {
            ivPlayAllSong.setEnabled(true);
            ivPlayAllSong.setImageResource(R.drawable.ic_mine_play_small);
        } else {
            ivPlayAllSong.setEnabled(false);
            ivPlayAllSong.setImageResource(R.drawable.ic_mine_play_small_gray);
        }

        songs = SongCacheHelper.getAllRedHeartOfflineSongs();
        if (songs.size() > 0) {
            ivPlayRedHeart.setEnabled(true);
            ivPlayRedHeart.setImageResource(R.drawable.ic_mine_play_small);
        } else {
            ivPlayRedHeart.setEnabled(false);
            ivPlayRedHeart.setImageResource(R.drawable.ic_mine_play_small_gray);
        }
    }

    /**
     * Order matters. Play buttons are reset and the row flag cleared, enablement is rechecked, and
     * only then does the case for the service's list type show that header's indicator and its
     * pause icon. Example: a red-heart list that is playing gets a visible, animating red-heart
     * indicator and a pause icon, and every other indicator is hidden.
     */
    private void updatePlayingIndicator() {
        resetPlayButton();
        checkPlayButtonEnable();
        AnimationDrawable animationDrawable = null;
        switch (ServiceUtils.getPlaybackListType()) {
            case MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE:// 全部歌曲
                ivPlayIndicatorPersonalMHz.setVisibility(View.INVISIBLE);
                if (ivPlayIndicatorShare != null) {
                    ivPlayIndicatorShare.setVisibility(View.INVISIBLE);
                }
                ivPlayIndicatorRedHeart.setVisibility(View.INVISIBLE);

                ivPlayIndicatorAllSong.setVisibility(View.VISIBLE);
                animationDrawable = (AnimationDrawable) ivPlayIndicatorAllSong.getDrawable();
                if (ServiceUtils.isPlaying()) {
                    ivPlayAllSong.setImageResource(R.drawable.ic_mine_play_small_pause);
                } else {
                    ivPlayAllSong.setImageResource(R.drawable.ic_mine_play_small);
                }
                break;
            case MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE:// 红心列表
                ivPlayIndicatorPersonalMHz.setVisibility(View.INVISIBLE);
                if (ivPlayIndicatorShare != null) {
                    ivPlayIndicatorShare.setVisibility(View.INVISIBLE);
                }
                ivPlayIndicatorRedHeart.setVisibility(View.VISIBLE);
                ivPlayIndicatorAllSong.setVisibility(View.INVISIBLE);
                animationDrawable = (AnimationDrawable) ivPlayIndicatorRedHeart.getDrawable();
                // Enabled again here because checkPlayButtonEnable may just have disabled it while
                // the red-heart list is the one loaded.
                ivPlayRedHeart.setEnabled(true);
                if (ServiceUtils.isPlaying()) {
                    ivPlayRedHeart.setImageResource(R.drawable.ic_mine_play_small_pause);
                } else {
                    ivPlayRedHeart.setImageResource(R.drawable.ic_mine_play_small);
                }
                break;
            case MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE:// 漫游电台
                ivPlayIndicatorPersonalMHz.setVisibility(View.VISIBLE);
                if (ivPlayIndicatorShare != null) {
                    ivPlayIndicatorShare.setVisibility(View.INVISIBLE);
                }
                ivPlayIndicatorRedHeart.setVisibility(View.INVISIBLE);
                ivPlayIndicatorAllSong.setVisibility(View.INVISIBLE);
                animationDrawable = (AnimationDrawable) ivPlayIndicatorPersonalMHz.getDrawable();
                if (ServiceUtils.isPlaying()) {
                    ivPlayPersonalMHz.setImageResource(R.drawable.ic_mine_play_small_pause);
                } else {
                    ivPlayPersonalMHz.setImageResource(R.drawable.ic_mine_play_small_selector);
                }
                break;
            case MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE:// 分享
                ivPlayIndicatorPersonalMHz.setVisibility(View.INVISIBLE);
                if (ivPlayIndicatorShare != null) {
                    ivPlayIndicatorShare.setVisibility(View.VISIBLE);
                    animationDrawable = (AnimationDrawable) ivPlayIndicatorShare.getDrawable();
                }
                ivPlayIndicatorRedHeart.setVisibility(View.INVISIBLE);
                ivPlayIndicatorAllSong.setVisibility(View.INVISIBLE);
                if (ServiceUtils.isPlaying()) {
                    ivPlayShare.setImageResource(R.drawable.ic_mine_play_small_pause);
                } else {
                    ivPlayShare.setImageResource(R.drawable.ic_mine_play_small);
                }
                break;
            default:
                ivPlayIndicatorPersonalMHz.setVisibility(View.INVISIBLE);
                if (ivPlayIndicatorShare != null) {
                    ivPlayIndicatorShare.setVisibility(View.INVISIBLE);
                }
                ivPlayIndicatorRedHeart.setVisibility(View.INVISIBLE);
                ivPlayIndicatorAllSong.setVisibility(View.INVISIBLE);
                break;
        }

        // Only the chosen indicator's animation is started or stopped; in the default case it
        // stays null, so nothing animates.
        if (animationDrawable != null) {
            if (ServiceUtils.isPlaying()) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
        int clickedListId = ServiceUtils.getPlayListId();
        int playbackListType = ServiceUtils.getPlaybackListType();
        // Flags at most one row: the first whose parsed id equals the service playlist id while an
        // offline programme, offline daily or offline album list is loaded. Example: playlist id
        // 42 with an offline album loaded flags the row whose id is 42.
        if (listItems != null && listItems.isEmpty() == false) {
            for (int i = 0, len = listItems.size(); i < len; i++) {
                int id = Integer.parseInt(listItems.get(i).id);
                if (clickedListId == id && (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                        || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE)) {
                    setFlag(i);
                    break;
                }
            }
        }
    }

    /**
     * Puts each header play button back to its idle icon and clears the row flag; the share button
     * is optional.
     */
    private void resetPlayButton() {
        ivPlayAllSong.setImageResource(R.drawable.ic_mine_play_small);
        ivPlayRedHeart.setImageResource(R.drawable.ic_mine_play_small);
        if (ivPlayShare != null) {
            ivPlayShare.setImageResource(R.drawable.ic_mine_play_small);
        }
        ivPlayPersonalMHz.setImageResource(R.drawable.ic_mine_play_small_selector);
        setFlag(-1);
    }

    /**
     * 设置播放标识flag，
     *
     * @param flag -1 表示不播放 position 播放的位置
     */
    private void setFlag(int flag) {
        // Each call redraws the whole list, so updatePlayingIndicator may redraw twice, once to
        // clear the flag and once to set it.
        if (adapter != null) {
            adapter.setPlayFlag(flag);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recounts offline songs for each row. It works on a copy of listItems taken at construction,
     * so clearing or refilling listItems later does not disturb its loop. The copy holds the same
     * ListItem objects, so the counts it writes show up for rows still in listItems when onSuccess
     * notifies the adapter.
     */
    class RefreshSongListTask extends SafeAsyncTask<Void> {
        private final List<ListItem> items = new ArrayList<>(listItems);

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Void call() throws Exception {
            refreshSongList();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Passes any failure from the counting to ErrorHandler with the current activity.
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            // Redraws the rows so the new counts appear.
            adapter.notifyDataSetChanged();
        }

        /**
         * Album rows are counted through the album cache; every other row type is counted through
         * the programme cache.
         */
        private void refreshSongList() {
            if (listItems != null) {
                for (ListItem item : items) {
                    if (item.type == ListItem.TYPE_ALBUM) {
                        item.offlineSongCount = getOfflineSongCountByAlbumId(Integer.parseInt(item.id));
                    } else {
                        item.offlineSongCount = getOfflineSongCount(Integer.parseInt(item.id));
                    }
                }
            }
        }

    }

}
