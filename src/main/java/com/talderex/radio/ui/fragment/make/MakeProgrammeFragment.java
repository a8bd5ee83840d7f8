/*
 * Shows the user's created song lists as an endless list, marked deprecated. Pages of 30 come from
 * getCreations. getLatestData reloads from offset 0 and saves that page to a file, getInitData
 * returns that file when shouldLoadFromFile is set, and getOldData walks forward using loadCount.
 * Tapping an item opens the programme info screen. Tapping its play button fetches the programme
 * detail in a SafeAsyncTask, keeps the playable songs, checks the network and switches playback to
 * that programme. Bus pause events and play-state updates refresh the adapter so the playing
 * indicator follows.
 */
package com.talderex.radio.ui.fragment.make;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.EndlessListBaseFragmentWithActionBar;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MakeProgrammeFragment extends EndlessListBaseFragmentWithActionBar<ProgrammeCreations.ProgrammeCreation>
        implements ListDataOperatorInterface<ProgrammeCreations.ProgrammeCreation>,
        CompoundButton.OnCheckedChangeListener, PlayIndicatorInterface {

    /**
     * Number of 30-item pages loaded so far; the next page starts at 30 * loadCount.
     */
    private int loadCount;
    /**
     * Server-reported count of created lists, used to decide when paging stops.
     */
    private int total;
    private FMApi fMApi;
    private String TAG = getClass().getName();
    private GetDataTask getDataTask;
    private NetworkManager networkManager;
    /**
     * Set from the last fetched programme detail and handed to the playback manager as the
     * programme being played.
     */
    private SimpleProgramme simpleProgramme;

    public static MakeProgrammeFragment newInstance(boolean showActionBar) {
        MakeProgrammeFragment f = new MakeProgrammeFragment();
        Bundle b = new Bundle();
        // Kept in the arguments bundle so the choice survives fragment recreation.
        b.putBoolean("show_action_bar", showActionBar);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fMApi = FMApp.getFMApp().getFmApi();
        networkManager = FMApp.getFMApp().getNetworkManager();
        setEmptyText(getString(R.string.empty_create_programme));
        setListDataOperatorInterface(this);
        setPlayIndicatorInterface(this);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life, including while its view is gone.
        FMBus.getInstance().register(this);
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            // A pause button click elsewhere changes the play state, so the rows are redrawn to
            // reflect it.
            case FMBus.BUS_ID_PAUSE_BUTTON_CLICK:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        if (getDataTask != null) {
            // Any detail fetch still running is cancelled and dropped along with the fragment.
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting the page count makes a recreated view start paging from the first page again.
        loadCount = 0;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        super.setTitle(getString(R.string.my_make_song_list));
        // When the flag is absent, the action bar is hidden.
        if (getArguments().getBoolean("show_action_bar",false)) {
            super.showActionBar();
        } else {
            super.hideActionBar();
        }
        return view;
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindView() {
        super.bindView();
        adapter = new MakeProgrammeFragmentAdapter(getActivity());
        listView.setAdapter(adapter);
        super.hideStickyListHeader(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so the header count is subtracted to get the
                // adapter index.
                ProgrammeCreations.ProgrammeCreation programmeCreation = adapter.getItem(position - listView.getHeaderViewsCount());

                // The list is treated as the user's own unless a creator is present to check
                // against.
                boolean checkIsUserMake = true;
                if (programmeCreation != null && programmeCreation.creator != null) {
                    checkIsUserMake = ProgrammeUtils.checkIsUserMake(programmeCreation.creator.id);
                }
                if (programmeCreation != null) {
                    // A user action is recorded for the list before the info screen opens; only
                    // the id and title are carried to that screen.
                    ProgrammeRecordUtils.recordUserActionCommon(programmeCreation.id, 2);
                }
                if (programmeCreation == null) {
                    return;
                }
                SimpleProgramme programmeItem = new SimpleProgramme();
                programmeItem.id = programmeCreation.id;
                programmeItem.title = programmeCreation.title;

                UIUtils.startProgrammeInfo(getActivity(), false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programmeItem, checkIsUserMake, false, -1);
            }

        });

        ((MakeProgrammeFragmentAdapter) adapter).setOnPlayButtonClickListener(new MakeProgrammeFragmentAdapter.OnPlayButtonClickListener() {

            @Override
            public void onPlayButtonClick(int position) {
                // Uses the position reported by the adapter row directly, with no header offset.
                getProgramme(adapter.getItem(position).id);
            }

        });
    }

    /**
     * A new task replaces any earlier one, and the earlier one is cancelled.
     */
    private void getProgramme(int id) {
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask(id);
        getDataTask.execute();
    }

    private class GetDataTask extends SafeAsyncTask<Programme> {

        private int progId;

        public GetDataTask(int id) {
            this.progId = id;
        }

        @Override
        protected void onPreExecute() throws Exception {
            // Shows the footer's refreshing state while the detail loads.
            listView.showFooterRefreshing();
        }

        @Override
        public Programme call() throws Exception {
            // The detail is requested at the quality manager's current online bitrate.
            return getOnLineProgramme();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            // Programme is assignable to SimpleProgramme, so the full detail is kept for playSongs
            // to pass on.
            simpleProgramme = programme;
            checkSongCanBePlay(programme);
        }

        private Programme getOnLineProgramme() throws ApiError, IOException {
            int kbps = FMApp.getFMApp().getQualityManager().getOnlineKbps();
            return ApiUtils.getProgrammeDetail(progId, kbps);
        }
    }

    /**
     * Songs with statuses 0, 1 and 0 yield two playable songs. A null programme, an empty song
     * list, or no song with status 0 each shows a toast, and nothing plays.
     */
    private void checkSongCanBePlay(Programme pro) {
        if (pro == null) {
            Toaster.show("歌单为空");
            return;
        }
        List<OfflineSong> songs = pro.songs;
        if (songs == null || songs.isEmpty()) {
            Toaster.show("该歌单中没有歌曲");
            return;
        }
        List<OfflineSong> songListCanBePlay = new ArrayList<OfflineSong>();
        for (OfflineSong song : songs) {
            if (song.status == 0) {
                songListCanBePlay.add(song);
            }
        }
        if (songListCanBePlay.isEmpty()) {
            Toaster.show("该歌单中没有可播放的歌曲");
        } else {
            checkNetwork(songListCanBePlay);
        }
    }

    private void checkNetwork(final List<OfflineSong> songsCanBePlay) {
        // Wi-Fi, or permission to play online, starts playback at the first song. On mobile data
        // without that permission, the user is asked first and playback starts only after OK. With
        // no connection, a toast asks the user to check the network. A connection that matches
        // none of these branches does nothing.
        if (NetworkManager.isWifiConnected(getActivity())
                || networkManager.canPlayOnline(getActivity())) {
            playSongs(songsCanBePlay, 0);
        } else if (NetworkManager.isMobileConnected(getActivity())
                && !networkManager.canPlayOnline(getActivity())) {
            new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                @Override
                public void onOkClicked() {
                    playSongs(songsCanBePlay, 0);
                }
            });
        } else if (!NetworkManager.isConnected(getActivity())) {
            Toaster.show(getString(R.string.check_net_work));
        }
    }

    private void playSongs(List<OfflineSong> songs, int index) {
        if (songs != null && !songs.isEmpty()) {
            // Playback goes ahead either way; on mobile data the user is only warned.
            if (NetworkManager.isMobileConnected(getActivity())) {
                Toaster.show(getString(R.string.using_mobile_network));
            }
            // The offline song entries are converted to the online Song type that the playback
            // list manager takes, together with the start index and the programme detail.
            List<Songs.Song> songList = Converter.convertOfflineSongListToSongList(songs);
            FMApp.getFMApp().getPlaybackListManager()
                    .switchToOnLineProgramme(
                            MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME,
                            songList,
                            index,
                            System.currentTimeMillis(),
                            simpleProgramme,
                            activityListener);
        }
    }

    @Override
    protected void updatePlayingIndicator(int playingIndex) {
        // While an action mode is active, the indicator is left unchanged.
        if (actionMode != null) return;
        LogUtils.d(TAG, "updatePlayingIndicator()->index:" + playingIndex);
        ((MakeProgrammeFragmentAdapter) adapter).setCheckedItem(playingIndex);
    }

    @Override
    public int getPlayingIndexFromDataChange(int action, int programmeId,
                                             String songSid) {
        // Only action 1 is mapped: it scans the adapter and returns the index of the first row
        // whose id matches programmeId. Any other action, or no match, gives -1.
        if (action == 1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).id == programmeId) {
                    LogUtils.d(TAG, "getPlayingIndexFromDataChange()->i:" + i);
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public List<ProgrammeCreations.ProgrammeCreation> getInitData() throws IOException, ApiError {
        LogUtils.e(TAG, "getCache");
        // The file cache is consulted only when shouldLoadFromFile is set; otherwise, or when the
        // file yields nothing, null is returned.
        if (shouldLoadFromFile) {
            List<ProgrammeCreations.ProgrammeCreation> cachedList = FileUtils.getMakeProgrammeFromFile(getActivity());
            if (cachedList != null) {
                return cachedList;
            }
        }
        return null;
    }

    @Override
    public List<ProgrammeCreations.ProgrammeCreation> getLatestData(int start) throws IOException, ApiError {
        LogUtils.e(TAG, "getLatest");
        // Always fetches the first 30 and resets loadCount to 1, so a refresh restarts paging;
        // only this first page is written to the file cache.
        ProgrammeCreations programmeCreations = fMApi.getCreations(0, 30);
        LogUtils.e(TAG, "programmeCreations:" + programmeCreations);
        total = programmeCreations.total;
        loadCount = 1;
        FileUtils.saveMakeProgramme(getActivity(), programmeCreations.songlists);
        return programmeCreations.songlists;
    }

    @Override
    public List<ProgrammeCreations.ProgrammeCreation> getOldData(int start) throws IOException, ApiError {
        // After a refresh loadCount is 1, so this fetch starts at 30 and leaves loadCount at 2.
        int load_start = 30 * loadCount;
        ProgrammeCreations programmeCreations = fMApi.getCreations(load_start, 30);
        total = programmeCreations.total;
        loadCount++;
        return programmeCreations.songlists;
    }

    @Override
    protected void onLoadComplete() {
        int load_start = 30 * loadCount;
        // Paging stops once the adapter holds total items or the next offset reaches total. For
        // total 75: after two pages load_start is 60 and the mode stays AUTO; after three pages it
        // is 90 and the mode becomes NONE.
        if (adapter.getCount() >= total || load_start >= total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        }
        listView.showFooterText("加载中...");
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
    }

}
