/*
 * Shows the signed-in user's play history as a list, marks which songs are already downloaded, and
 * starts playback of that list when a row or the shuffle button is tapped. onCreateView builds the
 * views and adapter, starts GetDataTask and registers on FMBus. When the task succeeds it refills
 * the adapter, matches offline flags against completed downloads, moves the play indicator and
 * stores the played count. Taps go through handleItemClick and playProgramme, which pick either
 * the full list or only its downloaded songs depending on network state and the online-play
 * setting. Bus events and player callbacks keep the like flags, offline flags and checked row in
 * step with the adapter's items. onDestroy cancels the load and drops both listener registrations.
 */
package com.talderex.radio.ui.fragment.playhistory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.PlayHistory;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.BaseNoDataView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every helper below reads song state from redHeartAdapter.getAllItems(), so the adapter's item
 * list is the one shared model for clicks, shuffle, like changes and offline matching.
 */
public class MyPlayHistoryFragment extends BasePlayFragment implements PanelListener, View.OnClickListener,
        DownloaderManagerNew.OnDataUpdateListener {

    private String TAG = getClass().getName();
    private ListView lvPlayHistory;
    private RedHeartAdapter redHeartAdapter;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private RelativeLayout rlContainer;
    private BaseNoDataView noDataView;
    /**
     * Keeps showNodataView from adding the empty view again; showLogoutEmptyView sets it to false
     * so a fresh empty view is built and added.
     */
    private boolean isShowNoDataVew;
    private EmptyEntity emptyEntity;
    private ProgressBar pbLoading;
    private ImageView ivBatchOperation;
    private LinearLayout llActionBar;
    /**
     * Holds the most recently started load; onDestroy cancels it.
     */
    private GetDataTask getDataTask;
    private TextView tvDesc, tvShuffle;
    private RelativeLayout rlTitleDesc, rlShuffle;
    private NetworkManager networkManager;
    private DownloaderManagerNew downloaderManagerNew;
    /**
     * The extra footer is added only when the played count is above 100. The reference is kept so
     * it can be removed before a reload adds it again, or when the user logs out.
     */
    private View footerView;

    public static MyPlayHistoryFragment newInstance() {
        return new MyPlayHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_play_history, container, false);
        // iniComponent must run before startGetDataTask, because the task's callbacks use the
        // adapter, the list and the header views that it sets up.
        iniComponent(v);
        startGetDataTask();
        FMBus.getInstance().register(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        StaticsUtils.recordEvent(getContext(), "My_playback_record_view");
    }

    /**
     * Handles only the four ids below; any other event id is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE:
                // A login reloads the history. A logout shows the empty view, empties the adapter
                // and removes the history footer, so no songs from the previous account remain.
                if (FMApp.getFMApp().getAccountManager().isLogin()) {
                    startGetDataTask();
                } else {
                    showLogoutEmptyView();
                    redHeartAdapter.clear();
                    if(footerView!=null){
                        lvPlayHistory.removeFooterView(footerView);
                    }
                    redHeartAdapter.notifyDataSetChanged();
                }

                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updatePlayIndicator();
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                if (redHeartAdapter != null) {
                    // Re-running the match after a download finishes lets the new download's row
                    // get offline = 1. The match only ever sets the flag to 1 and never clears it.
                    List<OfflineSong> songs = redHeartAdapter.getAllItems();
                    matchOfflineState(songs);
                }
                break;
            case FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED:
                Bundle bundle = event.data;
                if (bundle != null) {
                    String sid = bundle.getString("song_id");
                    boolean isLike = bundle.getBoolean("like");
                    changeRedHeart(sid, isLike);
                }
                break;
        }
    }

    private void showLogoutEmptyView() {
        if (emptyEntity == null) {
            emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, getContext().getString(R.string.empty_view_not_data));
        }
        // Resetting the flag forces showNodataView to build and add a new empty view even when one
        // is already on screen.
        isShowNoDataVew = false;
        showNodataView();
        noDataView.setData(emptyEntity);
        // Hides the row that shows the played count.
        rlTitleDesc.setVisibility(View.GONE);
    }

    private void iniComponent(View v) {
        networkManager = FMApp.getFMApp().getNetworkManager();
        llActionBar = (LinearLayout) v.findViewById(R.id.llActionBar);
        rlBack = (RelativeLayout) v.findViewById(R.id.rl_back_arrow);
        pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
        lvPlayHistory = (ListView) v.findViewById(R.id.lvPlayHistory);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.my_play_history));
        rlContainer = (RelativeLayout) v.findViewById(R.id.rl_container);
        tvDesc = (TextView) v.findViewById(R.id.tvDesc);
        rlShuffle = (RelativeLayout) v.findViewById(R.id.rlShuffle);
        tvShuffle = (TextView) v.findViewById(R.id.tvShuffle);
        ivBatchOperation = (ImageView) v.findViewById(R.id.iv_batch_operation);
        rlTitleDesc = (RelativeLayout) v.findViewById(R.id.rl_title_desc);
        rlBack.setOnClickListener(this);
        llActionBar.setOnClickListener(this);
        rlShuffle.setOnClickListener(this);
        ivBatchOperation.setOnClickListener(this);
        tvShuffle.setText(R.string.play_programme_random);
        // The adapter is given the list view and the play-history list type. Its item order is the
        // order that positions in the click and shuffle code refer to.
        redHeartAdapter = new RedHeartAdapter(getActivity(), -1, MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY, lvPlayHistory);
        lvPlayHistory.setAdapter(redHeartAdapter);
        // Adds the spacer footer once at setup; onSuccess removes and re-adds it so it stays below
        // the history footer.
        SpaceFooterHelper.setFooter(lvPlayHistory);
        lvPlayHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (checkCanPlay(position)) {
                    handleItemClick(position, false);
                } else {
                    CustomToasts.MakeText(getActivity(), getActivity().getText(R.string.copyright_tip)).show();
                }
            }
        });
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
    }

    /**
     * For example, status 1 or 2 gives false, and status 0 or any other value gives true.
     */
    private boolean checkCanPlay(int position) {
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        int status = songs.get(position).status;
        if (status == 1 || status == 2) {
            return false;
        } else {
            return true;
        }
    }

    private void handleItemClick(final int position, final boolean isShuffle) {
        // A downloaded song with online play not allowed plays from the downloaded subset only, so
        // the clicked position is mapped into that subset. For example, with items A, B(offline),
        // C(offline) and a click on C at position 2, the subset is [B, C] and C plays from index
        // 1.
        if (redHeartAdapter.getAllItems().get(position).isOffline() && !networkManager.canPlayOnline(getActivity())) {
            List<OfflineSong> songs = getOfflineSongsInCurrentSongList();
            if (songs != null && !songs.isEmpty()) {
                String sid = redHeartAdapter.getAllItems().get(position).sid;
                int index = 0;
                // The loop keeps the last match; if the sid is not found, index stays 0 and the
                // subset starts from its first song.
                for (int i = 0, size = songs.size(); i < size; i++) {
                    if (songs.get(i).sid.equals(sid)) {
                        index = i;
                    }
                }
                playProgramme(songs, index, true, isShuffle);
            } else {
                Toaster.show("离线歌曲列表为空");
            }
        } else if (!NetworkManager.isWifiConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
            if (NetworkManager.isMobileConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
                //使用非 wifi 网络且允许网络播放未打开
                new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), false)
                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                playProgramme(redHeartAdapter.getAllItems(), position, false, isShuffle);
                            }
                        });
            } else {//无网络
                if (!NetworkManager.isConnected(getActivity())) {
                    Toaster.show(getString(R.string.check_net_work));
                }
            }
        } else {
            // On wifi, or with online play allowed, the full list plays from the clicked position.
            playProgramme(redHeartAdapter.getAllItems(), position, false, isShuffle);
        }
    }

    /**
     * Keeps songs with offline == 1 in list order. The result is never null, only empty.
     */
    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        for (OfflineSong song : songs) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }
        return offlineSongs;
    }


    /**
     * An empty or null list shows a toast and plays nothing. Passing playOfflineSongs as true
     * skips the mobile-network toast, since a downloaded list needs no network.
     */
    private void playProgramme(List<OfflineSong> offlineSongs, int index, boolean playOfflineSongs, boolean isShuffle) {
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            if (NetworkManager.isMobileConnected(getActivity()) && !playOfflineSongs) {
                Toaster.show(getString(R.string.using_mobile_network));
            }
            List<Songs.Song> songs = Converter.convertOfflineSongListToSongList(offlineSongs);
            for (Songs.Song s : songs) {
                LogUtils.e(TAG, "islike:" + s.isLike() + " offline:" + s.offline + " status:" + s.status + " title:" + s.title + "singers:" + s.singers);
            }
            // The list is handed over with the play-history type, the start index, the current
            // time and a programme descriptor. The shuffle setting is saved after the switch, as 1
            // for shuffle and 0 for in order.
            FMApp.getFMApp().getPlaybackListManager().switchToOnLineProgramme(MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY,
                    songs, index, System.currentTimeMillis(), getSimpleProgramme(), activityListener);
            SharePreferenceForSongListPlayOrder.setOrder(isShuffle ? 1 : 0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    /**
     * Builds a fixed descriptor for the play-history list. songsCount is read while this call is
     * being evaluated as an argument, which is before switchToOnLineProgramme runs, so it is the
     * length of the playlist loaded at that moment.
     */
    private SimpleProgramme getSimpleProgramme() {
        SimpleProgramme simpleProgramme = new SimpleProgramme();
        simpleProgramme.id = -3;
        simpleProgramme.title = getString(R.string.my_play_history);
        simpleProgramme.songsCount = ServiceUtils.getPlayListLength();
        simpleProgramme.cover = "";
        simpleProgramme.type = 16;
        simpleProgramme.isCollected = false;
        simpleProgramme.creator = new com.talderex.radio.apimodel.Creator();
        simpleProgramme.creator.name = "豆瓣FM";
        return simpleProgramme;
    }

    @Override
    public void updateMeta(String sid, String songTitle, String artist, boolean rc, boolean subed) {
        updatePlayIndicator();
        changeRedHeart(sid, rc);
    }

    /**
     * A null or empty id, or no adapter, does nothing. Only the first row with a matching sid is
     * updated, with like set to 1 or 0, and the list is then redrawn.
     */
    public void changeRedHeart(String id, boolean isLike) {
        if (id == null || id.isEmpty() || redHeartAdapter == null) {
            return;
        }

        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        if (songs == null) {
            return;
        }
        for (int i = 0, size = songs.size(); i < size; i++) {
            OfflineSong song = songs.get(i);
            if (song.sid.equals(id)) {
                song.like = isLike ? 1 : 0;
                redHeartAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (redHeartAdapter != null) {
            redHeartAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateServiceConnected() {
        updatePlayIndicator();
    }

    @Override
    public void updateServiceDisconnected() {
        updatePlayIndicator();
    }

    /**
     * The indicator is shown only while the service is playing the play-history list. Otherwise no
     * row is checked (-1). The check below turns any negative index into -1.
     */
    private void updatePlayIndicator() {
        int playlistType = ServiceUtils.getPlaybackListType();
        if (playlistType == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY) {
            int checkIndex = getPlayIndicatorIndex(ServiceUtils.getTrackId());
            if (checkIndex < 0) {
                checkIndex = -1;
            }
            redHeartAdapter.setCheckedItem(checkIndex);
        } else {
            redHeartAdapter.setCheckedItem(-1);
        }
    }


    /**
     * The returned index is offset by the header count. For example, with one header the song at
     * item 2 gives 3.
     */
    private int getPlayIndicatorIndex(String sid) {
        if (sid == null || ServiceUtils.getPlaybackListType() != MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY) {
            return -1;
        }
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (sid.equals(songs.get(i).sid)) {
                    return i + lvPlayHistory.getHeaderViewsCount();
                }
            }
        }
        return -1;
    }

    @Override
    public void onPanelExpanded() {
    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onClick(View v) {
        // Views are matched with equals; clicks from any other view are ignored.
        if (v.equals(rlBack)) {
            getActivity().finish();
        } else if (v.equals(llActionBar)) {
            // A tap on the action bar scrolls back to the top of the list.
            lvPlayHistory.smoothScrollToPosition(0);
        } else if (v.equals(ivBatchOperation)) {
            goBatchOperateActivity();
        }else if(v.equals(rlShuffle)){
            playShuffleSongs();
        }
    }

    /**
     * With no connection, or when connected on mobile without play-on-mobile set, a random
     * downloaded song is played. Otherwise a random song with status 0 goes through
     * handleItemClick with isShuffle set, so the same offline and network checks apply.
     */
    private void playShuffleSongs() {
        if(!NetworkManager.isConnected(getActivity())){
            playShuffleOfflineSongs(true);
        }else {
            if(networkManager.getPlayOnMobile()||NetworkManager.isWifiConnected(getActivity())){
                List<OfflineSong> canPlaySongs = getCanPlaySongs();
                if(canPlaySongs==null||canPlaySongs.isEmpty()){
                    Toaster.show(getString(R.string.play_button_error_tip_no_song_can_play));
                }else {
                    int songPosition = getRandomSongPosition(canPlaySongs);
                    // indexOf finds the pick's position in the adapter, because canPlaySongs holds
                    // the same objects as the adapter.
                    handleItemClick(redHeartAdapter.getAllItems().indexOf(canPlaySongs.get(songPosition)),true);
                }
            }else {
                playShuffleOfflineSongs(true);
            }
        }
    }

    /**
     * isShowToast only controls the toast when nothing is downloaded; both callers pass true.
     */
    private void playShuffleOfflineSongs(boolean isShowToast) {
        List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            if(isShowToast){
                Toaster.show(getString(R.string.play_button_error_tip_no_offline_song_can_play));
            }
        } else {
            int songPosition = getRandomSongPosition(offlineSongs);
            // The index is within the offline subset, so it is passed straight to playProgramme
            // with that subset.
            playProgramme(offlineSongs, songPosition, true, true);
        }
    }

    /**
     * Returns 0 when there are fewer than two songs, no current track, a current track id that
     * is not positive, or no song whose sid differs from the current track. Otherwise it redraws
     * until the pick's sid differs from the current track.
     * For example, with 3 songs and the current sid at index 1, the result is 0 or 2.
     */
    private int getRandomSongPosition(List<OfflineSong> canPlaySongs) {
        if(canPlaySongs!=null&&!canPlaySongs.isEmpty()&&canPlaySongs.size()>1&& ServiceUtils.getTrackId()!=null&&Integer.parseInt(ServiceUtils.getTrackId())>0){
            int position;
            // The check for some other sid makes sure the redraw loop below can end; without it, a
            // list in which every song is the current track would loop forever.
            boolean hasOther = false;
            for (OfflineSong s : canPlaySongs) {
                if (!ServiceUtils.getTrackId().equals(s.sid)) {
                    hasOther = true;
                    break;
                }
            }
            if (!hasOther) {
                return 0;
            }
            while (true){
                // Each draw is uniform over the whole list and repeats until the sid differs from
                // the current track.
                position = new Random().nextInt(canPlaySongs.size());
                OfflineSong song = canPlaySongs.get(position);
                if(!ServiceUtils.getTrackId().equals(song.sid)){
                    return position;
                }
            }
        }else {
            return 0;
        }
    }

    /**
     * Keeps only songs with status 0. This is stricter than checkCanPlay, which accepts any status
     * other than 1 or 2.
     */
    private List<OfflineSong> getCanPlaySongs() {
        List<OfflineSong> canPlaySongs = new ArrayList<>();
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        int len = songs.size();
        for(int i=0;i<len;i++){
            OfflineSong song = songs.get(i);
            if(song.status== 0){
                canPlaySongs.add(song);
            }
        }
        return canPlaySongs;
    }

    /**
     * Builds fixed batch parameters that are tied to no list id, and opens the song selection
     * screen with them.
     */
    private void goBatchOperateActivity() {
        BatchParams batchParams = new BatchParams();
        batchParams.listId = "no_need_list_id";
        batchParams.type = 7;
        batchParams.isUserMake = false;
        UIUtils.startSelectSongsActivity(getActivity(), batchParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the task's callbacks from touching the views after the fragment is
        // destroyed. The download listener and the bus registration are removed here to match
        // where they were added.
        getDataTask.cancel(true);
        getDataTask = null;
        if (downloaderManagerNew != null) {
            downloaderManagerNew.removeOnDataUpdateListener(this);
        }
        FMBus.getInstance().unregister(this);
    }

    private void startGetDataTask() {
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Creates the empty view, adds it over the full container and sets its margins. A tap on the
     * empty area reloads only when connected, and the action button reloads without that check;
     * both show loading first.
     */
    private void showNodataView() {
        if (isShowNoDataVew) {
            return;
        }
        noDataView = new BaseNoDataView(getContext());
        if (rlContainer.indexOfChild(noDataView.getView()) != -1) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlContainer.addView(noDataView.getView(), -1, layoutParams);
        noDataView.setMargin(rlContainer);
        isShowNoDataVew = true;
        noDataView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isConnectNetwork = NetworkManager.isConnected(getContext());
                if (!isConnectNetwork) {
                    return;
                } else {
                    noDataView.startLoading();
                    startGetDataTask();
                }
            }
        });
        noDataView.tvActionNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataView.startLoading();
                startGetDataTask();
            }
        });
    }

    /**
     * call fetches the history. onException reports the error and shows the empty view. onFinally
     * hides the progress bar after both success and failure.
     */
    private class GetDataTask extends SafeAsyncTask<PlayHistory> {

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public PlayHistory call() throws Exception {
            return getPlayHistory();
        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
            showNodataView();
        }

        @Override
        protected void onSuccess(PlayHistory playHistory) throws Exception {
            // A null history, a null song list or an empty song list all show the empty view.
            if (playHistory == null || playHistory.songs == null || playHistory.songs.isEmpty()) {
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        getContext().getString(R.string.empty_view_not_data));
                showNodataView();
                noDataView.setData(emptyEntity);
            } else {
                if (playHistory != null) {
                    if (noDataView != null) {
                        noDataView.hideNoDataView();
                    }
                    rlTitleDesc.setVisibility(View.VISIBLE);
                    // The count comes from the server's playedNum and can be larger than the
                    // number of rows listed.
                    tvDesc.setText("已听 " + playHistory.playedNum + " 首歌曲");
                    List<Songs.Song> songs = playHistory.songs;
                    if (songs != null && !songs.isEmpty()) {
                        // For example, with playedNum 150 the spacer is removed, any old history
                        // footer is removed, a new one is added that cannot be selected, and the
                        // spacer is added again below it. A reload therefore never stacks
                        // duplicate footers.
                        if(playHistory.playedNum>100){
                            SpaceFooterHelper.removeFooter(lvPlayHistory);
                            if (footerView != null) {
                                lvPlayHistory.removeFooterView(footerView);
                            }
                            footerView = getFooterView();
                            lvPlayHistory.addFooterView(footerView,null,false);
                        }
                        SpaceFooterHelper.setFooter(lvPlayHistory);
                        List<OfflineSong> offlineSongs = Converter.convertSongListToOfflineSongList(songs);
                        // The songs replace what the adapter already holds, and then the
                        // offline flags are matched on these same objects.
                        redHeartAdapter.clear();
                        redHeartAdapter.addAll(offlineSongs);
                        matchOfflineState(offlineSongs);
                    }
                    // The indicator is worked out again after the rows are replaced, because row
                    // positions may have changed.
                    updatePlayIndicator();
                    // Stores the count and tells other listeners about the change.
                    updatePlayedNum(playHistory.playedNum);
                }
            }

        }

        @Override
        protected void onFinally() throws RuntimeException {
            pbLoading.setVisibility(View.GONE);
        }

        private PlayHistory getPlayHistory() throws ApiError, IOException {
            // Requests the history at the online bitrate chosen by the quality manager.
            return FMApp.getFMApp().getFmApi().getPlayHistory(FMApp.getFMApp().getQualityManager().getOnlineKbps());
        }
    }

    /**
     * Sets offline = 1 on every row whose sid is among the completed downloads, checking each row
     * against each download. It never sets the flag back to 0.
     */
    private void matchOfflineState(List<OfflineSong> redHearts) {
        // Depends on downloaderManagerNew, which iniComponent sets; it is read even when the later
        // checks skip the match.
        List<OfflineSong> offlineSongs = getOfflineSongs();
        if (redHearts != null && !redHearts.isEmpty() && redHeartAdapter != null) {
            //匹配离线数据，修改offline的字段属性
            for (OfflineSong redHeart : redHearts) {
                for (OfflineSong offlineSong : offlineSongs) {
                    if (offlineSong.sid.equals(redHeart.sid)) {
                        redHeart.offline = 1;
                        break;
                    }
                }
            }
            // The refresh is posted through runOnUiThread, so it runs on the main thread whichever
            // thread calls this method.
            getActivity().runOnUiThread(() -> redHeartAdapter.notifyDataSetChanged());
        }
    }


    private List<OfflineSong> getOfflineSongs() {
        return downloaderManagerNew.getCompletedSongs();
    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    /**
     * Writes played_num to the private account_info preferences with apply, which returns without
     * waiting for the disk write, then posts BUS_ID_PLAYED_NUM_CHANGED so subscribers can read the
     * new value.
     */
    private void updatePlayedNum(int playedNum) {
        SharedPreferences sp = getActivity().getSharedPreferences("account_info", Context.MODE_PRIVATE);
        sp.edit().putInt("played_num", playedNum).apply();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYED_NUM_CHANGED));
    }

    /**
     * Inflated without a parent, so the list gives the footer its layout params when it is added.
     */
    private View getFooterView() {
        int resource = R.layout.list_footer_play_history;
        return getActivity().getLayoutInflater().inflate(resource, null);
    }
}
