/*
 * Shows one of three offline song lists, chosen by the "type" argument, and plays a tapped song or
 * a random one from it. iniComponent wires the views, then picks the playback list type and the
 * empty view for that type, then calls iniDate, which starts an InitTask; the task's onSuccess
 * fills the adapter and refreshes the header title, the song count and the mark on the playing
 * song. Bus events for deleted songs or finished downloads reload the list, while a cleared song
 * list only refreshes the mark. Playback callbacks keep the mark and the heart flags in step, and
 * every switch reads the same "type" value, so all of them must agree on 0, 1 and 2.
 */
package com.talderex.radio.ui.fragment.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.component.LayoutHeaderPlaySongList;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AllOfflineSongsFragment extends BasePlayFragment implements View.OnClickListener,
        DownloaderManagerNew.OnDataUpdateListener, PanelListener {

    private ListView lvOfflineSongs;
    private RedHeartAdapter redHeartAdapter;
    private View emptyView;
    private DownloaderManagerNew downloaderManagerNew;
    private TextView tvBack;
    private InitTask initTask;
    private String TAG = getClass().getName();
    private TextView tvTitle;
    private Button btnLayer;
    private LayoutHeaderPlaySongList layoutHeaderPlaySongList;

    /**
     * Stays -1 when type is outside 0..2. It is passed to the adapter and compared with the
     * service's current list type to decide whether the play mark applies to this list.
     */
    private int programmeType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; between the two calls onEventMainThread receives
        // bus events.
        FMBus.getInstance().register(this);
    }

    /**
     * Deleting a song or finishing a download changes which songs exist, so both reload the whole
     * list. A cleared song list only changes what is playing, so only the mark is recomputed.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_DELETE_SONG_NOTIFY:
                iniDate();
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updatePlayIndicatorIndex();
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                iniDate();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_all_offline_songs, container, false);
        iniComponent(layout);
        return layout;
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    /**
     * The overlay button is visible only while the panel is expanded. Tapping it hides the button
     * and posts the event that closes the sliding fragment.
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

    // "type" argument: 0 = all offline songs, 1 = offline red heart songs, 2 = shared songs
    private ArrayList<OfflineSong> getSongsByArguments() {
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a missing "type" loads all offline
        // songs.
        int type = arguments.getInt("type");

        switch (type) {
            case 0:
                return getAllOfflineSongs();
            case 1:
                return getAllOfflineRedSongs();
            case 2:
                return getAllOfflineShareSongs();
            default:
                // Any other type gives an empty list, so the adapter ends up with no rows.
                return new ArrayList<OfflineSong>();
        }
    }

    /**
     * Called only from onSuccess when the loaded list is non-empty, so an empty list keeps the
     * layout's default title.
     */
    private void updateHeaderByArgument() {
        Bundle arguments = getArguments();
        int type = arguments.getInt("type");

        switch (type) {
            case 0:
                tvTitle.setText(getString(R.string.all_offline_songs));
                break;
            case 1:
                tvTitle.setText(getString(R.string.fragment_my_offline_red_heart));
                break;
            case 2:
                tvTitle.setText(getString(R.string.fragment_my_offline_share));
                break;
            default:
                break;
        }
    }

    private void iniComponent(View view) {
        // The listener is added here and removed in onDestroy; its callbacks in this class only
        // log.
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
        RelativeLayout rlActionBar = (RelativeLayout) view.findViewById(R.id.rlActionBar);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        rlActionBar.setOnClickListener(this);
        TextView tvBackButton = (TextView) view.findViewById(R.id.tv_back);
        tvBack = (TextView) view.findViewById(R.id.tvBack);

        // The views must be found before the type switch, because the empty views are built
        // against lvOfflineSongs.
        lvOfflineSongs = (ListView) view.findViewById(R.id.lvOfflineSongs);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        tvBackButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        int type = arguments.getInt("type");

        TextView tvAction;
        switch (type) {
            case 0:
                programmeType = MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE;
                emptyView = EmptyViewManager.getInstance(getActivity()).getNoOffline(lvOfflineSongs);
                lvOfflineSongs.setEmptyView(emptyView);
                break;
            case 1:
                programmeType = MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE;
                emptyView = EmptyViewManager.getInstance(getActivity()).getNoOfflineRedHeart(
                        lvOfflineSongs);
                lvOfflineSongs.setEmptyView(emptyView);
                tvAction = (TextView) emptyView.findViewById(R.id.tvAction);
                // Only the red heart empty view has this action. It asks, through the bus, for the
                // red heart tab and closes the hosting activity.
                tvAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_INTENT_TO_RED_HEART_TAB));
                        getActivity().finish();
                    }
                });
                break;
            case 2:
                programmeType = MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
                emptyView = EmptyViewManager.getInstance(getActivity()).getNoShare(lvOfflineSongs);
                lvOfflineSongs.setEmptyView(emptyView);
                break;
            default:
                break;
        }

        redHeartAdapter = new RedHeartAdapter(getActivity(), -1, programmeType, lvOfflineSongs);
        // The header goes in before setAdapter, which older ListView versions require. It is added
        // as not selectable, yet it still shifts item positions by one, and playSongByPosition
        // removes that shift.
        lvOfflineSongs.addHeaderView(getHeaderView(), null, false);
        lvOfflineSongs.setAdapter(redHeartAdapter);
        lvOfflineSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSongByPosition(position, false);
            }
        });

        // The first load starts only after redHeartAdapter exists, since iniDate does nothing
        // while the adapter is null.
        iniDate();
    }

    private void updateDataSet() {
        redHeartAdapter.notifyDataSetChanged();
    }

    /**
     * The empty view also serves as the loading indicator. Passing true shows the spinner and the
     * loading text, and passing false hides the spinner and shows the empty text for this type.
     * Nothing happens when emptyView is null, which is the case for a type outside 0..2.
     */
    private void setLoadingEmptyView(boolean isLoading) {

        if (emptyView != null) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.loading_bar);
            TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);

            Bundle arguments = getArguments();
            int type = arguments.getInt("type");

            switch (type) {
                case 0:
                    if (isLoading) {
                        tvTip.setText(getActivity().getString(R.string.empty_view_offline_song_loading));
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        tvTip.setText(getActivity().getString(R.string.empty_view_not_offline_all));
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (isLoading) {
                        tvTip.setText(getActivity().getString(R.string.empty_view_offline_song_loading));
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        tvTip.setText(getActivity().getString(R.string.empty_view_not_offline_red_heart));
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (isLoading) {
                        tvTip.setText(getActivity().getString(R.string.empty_view_offline_song_loading));
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        tvTip.setText(getActivity().getString(R.string.empty_view_not_share));
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The position counts header rows. With one header, tapping row 3 plays adapter index 2, and a
     * negative result is clamped to 0. Playback starts first, then the mark is recomputed from the
     * service, then the play order is stored as 1 for shuffle or 0 for sequential.
     */
    private void playSongByPosition(int position, boolean isShuffle) {
        int headerViewCount = lvOfflineSongs.getHeaderViewsCount();
        int finalPosition = position - headerViewCount;
        if (finalPosition < 0)
            finalPosition = 0;

        playProgramme(finalPosition);
        updatePlayIndicatorIndex();
        SharePreferenceForSongListPlayOrder.setOrder(isShuffle ? 1 : 0);
    }

    private void iniDate() {
        // Bus events that arrive before onCreateView find a null adapter and start no load.
        if (redHeartAdapter != null) {
        
            // The earlier task is dropped but not cancelled, so it can still finish. Its callbacks
            // return early once it is no longer the current task, so only the newest load decides
            // the list.
            if (initTask != null) {
                initTask = null;
            }
            initTask = new InitTask();
            initTask.execute();
        }
    }

    @Override
    public void updateState(boolean isPlaying) {
        // Only a redraw is needed here, because whether a song is playing changes how rows look
        // but not which row is marked.
        if (redHeartAdapter != null)
            updateDataSet();
    }

    @Override
    public void updateMeta(String sid, String artist, String title, boolean isFavorite,
            boolean flag) {
        updatePlayIndicatorIndex();
        changeRedHeart(sid, isFavorite);
    }

    /**
     * The mark is reset to -1 first. It is set again only when the service plays this fragment's
     * list type and reports a non-empty track id. The loop does not break, so with duplicate sids
     * the last match wins: for sids A, B, C and track B the checked item is 1.
     */
    private void updatePlayIndicatorIndex() {
        redHeartAdapter.setCheckedItem(-1);
        int playbackListType = ServiceUtils.getPlaybackListType();

        if (playbackListType == programmeType) {
            String trackId = ServiceUtils.getTrackId();
            if (trackId != null && !trackId.isEmpty()) {

                List<OfflineSong> items = redHeartAdapter.getAllItems();
                if (items != null && !items.isEmpty()) {
                    int count = items.size();

                    for (int i = 0; i < count; i++) {
                        String currentSid = items.get(i).sid;
                        if (trackId.equals(currentSid)) {
                            redHeartAdapter.setCheckedItem(i);
                        }
                    }
                }
            }
        }
        // The list is redrawn in every case, so a reset mark is cleared on screen too.
        updateDataSet();
    }

    /**
     * Only the first song whose sid matches has its like flag set to 1 or 0, and then the list is
     * redrawn. A null or empty id, a null adapter or no match leaves the list as it was.
     */
    public void changeRedHeart(String trackId, boolean isLove) {
        if (trackId != null && !trackId.isEmpty() && redHeartAdapter != null) {
         
            List<OfflineSong> items = redHeartAdapter.getAllItems();
            if (items != null) {
                int count = items.size();

                for (int i = 0; i < count; i++) {
                    OfflineSong offlineSong = items.get(i);
                    String currentSid = offlineSong.sid;
                    if (currentSid.equals(trackId)) {
                        offlineSong.like = isLove ? 1 : 0;
                        updateDataSet();
                        break;
                    }
                }
            }
        }
    }

    /**
     * finalPosition is an index into the adapter items. It is passed, together with
     * activityListener, to the switch method for this type. An empty list only logs and starts
     * nothing, and a type outside 0..2 does nothing.
     */
    private void playProgramme(int finalPosition) {
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        if (songs != null && !songs.isEmpty()) {
            Bundle arguments = getArguments();
            int type = arguments.getInt("type");

            switch (type) {
                case 0:
                    ProgrammeSwitchUtils.switchAllSongProgramme(finalPosition, activityListener);
                    break;
                case 1:
                    ProgrammeSwitchUtils
                            .switchRedHeartOfflineProgramme(finalPosition, activityListener);
                    break;
                case 2:
                    ProgrammeSwitchUtils.switchShareSongProgramme(finalPosition, activityListener);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.e(TAG, "offline song is empty!");
        }
    }

    /**
     * The list reloads through bus events; these downloader callbacks only log.
     */
    @Override
    public void onSongListUpdate() {
        LogUtils.e(TAG, "******:onSongListUpdate()");

    }

    @Override
    public void onUnCompletedSongUpdate() {
        LogUtils.e(TAG, "******:onUnCompletedSongUpdate()");

    }

    /**
     * Both registrations are undone here. Clearing initTask makes a still-running task's callbacks
     * return early, because each one compares itself with initTask.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        downloaderManagerNew.removeOnDataUpdateListener(this);
        FMBus.getInstance().unregister(this);
        initTask = null;
    }

    /**
     * onPreExecute, onException and onSuccess each return at once unless this instance is still
     * initTask, so a replaced or abandoned load never touches the views. call() builds the list
     * for the current type.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {
        @Override
        protected void onPreExecute() throws Exception {
            if (initTask != this)
                return;
            setLoadingEmptyView(true);
        }

        @Override
        public List<OfflineSong> call() throws Exception {
            return getSongsByArguments();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (initTask != this)
                return;
            // On failure the error is reported, and the empty view switches from the loading text
            // to the empty text.
            ErrorHandler.handleException(getActivity(), e);
            setLoadingEmptyView(false);
        }

        @Override
        protected void onSuccess(List<OfflineSong> t) throws Exception {
            super.onSuccess(t);
            if (initTask != this)
                return;
            // The adapter is cleared first, so a reload that finds no songs empties the list. The
            // header title and the count are refreshed only for a non-empty result, so an empty
            // result leaves the header's previous count in place.
            redHeartAdapter.clear();
            if (t != null && !t.isEmpty()) {
                redHeartAdapter.addAll(t);
                updateHeaderByArgument();
                updateSongCountText();
                updatePlayIndicatorIndex();
            }
            // The adapter is redrawn and the loading state is cleared in every case, so the empty
            // view shows the empty text once the load is done.
            updateDataSet();
            setLoadingEmptyView(false);
        }
    }

    private ArrayList<OfflineSong> getAllOfflineSongs() {
        return downloaderManagerNew.getCompletedSongsFromDB();
    }

    private ArrayList<OfflineSong> getAllOfflineRedSongs() {
        return SongCacheHelper.getCompletedRedHeartSongs();
    }

    private ArrayList<OfflineSong> getAllOfflineShareSongs() {
        return downloaderManagerNew.getOfflineShareSongs();
    }

    @Override
    public void onAlbumUpdate() {

    }

    /**
     * The header has two actions. Shuffle plays a random song, and the batch button opens the
     * delete screen for this list and records a statistics event.
     */
    private View getHeaderView() {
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
                int fragmentId;
                Bundle arguments = getArguments();
                int type = arguments.getInt("type");

                // The delete screen uses its own ids: type 0 maps to 0, 1 maps to 1, 2 maps to 3,
                // and anything else maps to -1.
                switch (type) {
                    case 0:
                        fragmentId = 0;
                        break;
                    case 1:
                        fragmentId = 1;
                        break;
                    case 2:
                        fragmentId = 3;
                        break;
                    default:
                        fragmentId = -1;
                        break;
                }
                UIUtils.startOfflineSongDeleteActivity(getActivity(), fragmentId);
                StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflineEntry");
            }
        });
        return layoutHeaderPlaySongList;
    }

    /**
     * An empty list only shows a toast. Example: with five songs and a track id of "42" that
     * matches songs[2], the loop keeps drawing until it picks an index other than 2, and that
     * index is played with shuffle order stored.
     */
    private void playShuffleSongs() {
        List<OfflineSong> songs = redHeartAdapter.getAllItems();
        int size = songs.size();
        int position = 0;
        if (size <= 0) {
            Toaster.show(getString(R.string.play_button_error_tip_no_offline_song_can_play));
        } else {
            if (size > 1) {
                String trackId = ServiceUtils.getTrackId();
                // The current track is skipped only when its id parses as a positive integer. An
                // empty or non-numeric id counts as none. With one song, or no usable track id,
                // position stays 0.
                boolean skipCurrent = false;
                try {
                    skipCurrent = null != trackId && Integer.parseInt(trackId) > 0;
                } catch (NumberFormatException e) {
                    skipCurrent = false;
                }
                if (skipCurrent) {
                    // pick a random song other than the one currently playing
                    do {
                        position = new Random().nextInt(size);
                    } while (trackId.equals(songs.get(position).sid));
                }
            }
            playSongByPosition(position, true);
        }
    }

    private void updateSongCountText() {
        // getCount includes header rows. With 11 rows and one header, the count shown is 10.
        int songCount = lvOfflineSongs.getCount() - lvOfflineSongs.getHeaderViewsCount();
        layoutHeaderPlaySongList.setSongCount(songCount);
    }

    @Override
    public void onClick(View v) {
        // The back text finishes the activity, and tapping the action bar scrolls the list back to
        // the top.
        int id = v.getId();
        switch (id) {
            case R.id.tv_back:
                getActivity().finish();
                break;
            case R.id.rlActionBar:
                lvOfflineSongs.smoothScrollToPosition(0);
            default:
                break;
        }
    }

    /**
     * Returns true when the service's current playback list type is the one that matches this
     * fragment's type, for each of 0, 1 and 2. A type outside that range always gives false.
     */
    private boolean isCurrentPlaying() {
        Bundle arguments = getArguments();
        int type = arguments.getInt("type");
        int playbackListType = ServiceUtils.getPlaybackListType();
        return (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE && type == 0)
                || (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE && type == 1)
                || (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE && type == 2);
    }
}
