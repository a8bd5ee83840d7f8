/*
 * Shows the device's songs that have been matched against the remote catalog. The load chain runs
 * MatchDBLoader first, which shows stored matches or, when there are none or a rescan cleared
 * them, starts a media store query through TrackQueryHandler. The query's rows fill localSongList,
 * and MatchRemoteLoader then sends them to the API in pages of 20, links each result to its local
 * ids, stores it and appends it to the list. Pages repeat until processIndex reaches the end of
 * localSongList. isLoading spans the whole chain and disables the rescan item, while processIndex
 * and localSongList are shared between pages and reset when the chain ends.
 */
package com.talderex.radio.ui.fragment.local;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.model.MatchedSongItem;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class LocalSongsFragment extends BasePlayFragment {
    private static final String TAG = "LocalSongsFragment";

    private LocalSongAdapter adapter;
    private RadioDB radioDB;
    /**
     * Media store columns to read, set in onCreate and passed as the projection of the track
     * query.
     */
    private String[] cursorCols;
    /**
     * Local rows waiting to be matched: filled by onQueryComplete, read page by page by
     * MatchRemoteLoader, and cleared only by onLoadFinished.
     */
    private List<MatchedSongItem> localSongList;
    private PlaybackListManager playbackListManager;

    @BindView(android.R.id.list)
    protected ListView listView;
    @BindView(R.id.loading_bar)
    protected ProgressBar loadingBar;
    @BindView(R.id.tv_empty)
    protected TextView empty;
    @BindView(R.id.divider0)
    View divider0;
    @BindView(android.R.id.text1)
    TextView tips;
    @BindView(R.id.divider1)
    View divider1;

    /**
     * True from the start of a load chain until it ends or fails; onPrepareOptionsMenu reads it to
     * gate rescanning.
     */
    private boolean isLoading;

    /**
     * Position in localSongList where the next page starts, advanced by the number of songs the
     * server returned for a page.
     */
    private int processIndex;
    private MatchRemoteLoader matchRemoteLoader;
    private MatchDBLoader matchDBLoader;
    private TrackQueryHandler trackQueryHandler;

    public LocalSongsFragment() {
        super();
    }

    public static LocalSongsFragment newInstance() {
        return new LocalSongsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursorCols = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        radioDB = FMApp.getFMApp().getRadioDB();
        localSongList = new ArrayList<MatchedSongItem>();
        processIndex = 0;
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater
                .inflate(R.layout.base_list_with_back_action_bar, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * These view helpers do nothing when getActivity returns null, which happens when a loader
     * callback arrives after the fragment is detached.
     */
    private void showListView() {
        Activity activity = getActivity();
        if (activity != null) {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.INVISIBLE);
            showTips(true);
        }
    }

    private void showProgress() {
        Activity activity = getActivity();
        if (activity != null) {
            listView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            empty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * msg is a string resource id shown in the empty view; the tips area is hidden along with the
     * list.
     */
    private void showEmpty(int msg) {
        Activity activity = getActivity();
        if (activity != null) {
            listView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            empty.setText(msg);
            empty.setVisibility(View.VISIBLE);
            showTips(false);
        }
    }

    private void showTips(boolean show) {
        Activity activity = getActivity();
        if (activity != null) {
            if (show) {
                divider0.setVisibility(View.VISIBLE);
                tips.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
            } else {
                divider0.setVisibility(View.GONE);
                tips.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares the menu again, so the rescan item follows isLoading. Call it where the load chain
     * starts or ends.
     */
    private void updateRescanItem() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the scan query and both loaders so no callback touches the views after the
        // fragment is gone.
        if (trackQueryHandler != null) {
            // Token 0 matches the token that doQuery passes to startQuery.
            trackQueryHandler.cancelOperation(0);
            trackQueryHandler = null;
        }

        if (matchDBLoader != null) {
            matchDBLoader.cancel(true);
            matchDBLoader = null;
        }

        if (matchRemoteLoader != null) {
            matchRemoteLoader.cancel(true);
            matchRemoteLoader = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new LocalSongAdapter(getActivity());
        // Single choice lets updatePlayIndicator keep at most one row checked, the one for the
        // playing song.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Hands the adapter's full list and the clicked position to the playback manager,
                // so playback can go on through the rest of the list.
                playbackListManager.switchToLocalChannel(adapter.getAllItems(),
                        position,
                        activityListener);
            }
        });
        // false reuses stored matches when there are any, and scans only when none are stored.
        queryMatchedSong(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.ic_menu_rescan) {
            // re scan local music
            if (NetworkManager.isConnected(getActivity())) {
                queryMatchedSong(true);
            } else {
                Toaster.showShort(getActivity(), R.string.match_song_offline_warning);
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        final MenuItem rescanItem = menu.findItem(R.id.ic_menu_rescan);
        if (rescanItem != null) {
            // Disabled while loading so a second chain cannot start and share processIndex and
            // localSongList with the running one.
            rescanItem.setEnabled(!isLoading);
        }
    }

    /**
     * Any running DB loader is cancelled and replaced, so only the newest one starts the chain.
     */
    private void queryMatchedSong(boolean reload) {
        if (matchDBLoader != null) {
            matchDBLoader.cancel(true);
            matchDBLoader = null;
        }
        matchDBLoader = new MatchDBLoader(reload);
        matchDBLoader.execute();
    }

    private void queryLocalSong() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Keeps rows with a non-empty title that are flagged as music and last more than 60000 ms
        // (one minute), ordered by title.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE + "!= ''");
        where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
        where.append(" AND " + MediaStore.Audio.Media.DURATION + ">60000");
        String sortOrder = MediaStore.Audio.Media.TITLE;
        // The field now holds this handler, and onQueryComplete uses rows only while it is still
        // the current one.
        trackQueryHandler = new TrackQueryHandler(getActivity().getContentResolver());
        trackQueryHandler.doQuery(uri,
                cursorCols, where.toString(),
                null, sortOrder);
    }

    private void queryRemoteSong() {

        // A running remote loader is cancelled and replaced before each page, so only one page
        // request is active at a time.
        if (matchRemoteLoader != null) {
            matchRemoteLoader.cancel(true);
            matchRemoteLoader = null;
        }
        matchRemoteLoader = new MatchRemoteLoader();
        matchRemoteLoader.execute();

    }

    private void setTips(String tip) {
        Activity activity = getActivity();
        if (activity != null) {
            tips.setText(tip);
            tips.setVisibility(View.VISIBLE);
        }
    }

    class TrackQueryHandler extends AsyncQueryHandler {

        public TrackQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        public Cursor doQuery(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String orderBy) {
            isLoading = true;
            setTips(getString(R.string.start_scaning));
            // Token 0 and a null cookie; the result arrives in onQueryComplete on the thread that
            // created the handler.
            startQuery(0, null, uri, projection, selection, selectionArgs, orderBy);
            return null;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A null or empty cursor ends loading with the empty message; the cursor is closed in
            // both cases. A query that onDestroy cancelled after it had started still completes:
            // its rows are dropped.
            if (trackQueryHandler == this && cursor != null && cursor.getCount() > 0) {
                // scanning local music number
                // noinspection ResultOfMethodCallIgnored
                cursor.moveToFirst();
                final int len = cursor.getCount();
                // Column indexes are looked up once and reused for every row.
                final int songIndex = cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID);
                final int artistIndex = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                final int titleIdx = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                final int albumIdx = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                final int albumIdIdx = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                // Keeps cursor order while dropping items that MatchedSongItem's equals treats as
                // duplicates.
                Set<MatchedSongItem> result = new LinkedHashSet<MatchedSongItem>();
                for (int i = 0; i < len; i++) {

                    MatchedSongItem song = new MatchedSongItem();

                    song.title = cursor.getString(titleIdx);
                    song.artist = cursor.getString(artistIndex);
                    song.album = cursor.getString(albumIdx);
                    song.localSongId = cursor.getLong(songIndex);
                    song.localAlbumId = cursor.getLong(albumIdIdx);
                    result.add(song);
                    cursor.moveToNext();
                }
                // Appends to any items already present; the list is emptied only when the chain
                // finishes.
                localSongList.addAll(result);
                // matching local music number
                setTips(getString(R.string.start_matching));
                queryRemoteSong();
            } else {
                showEmpty(R.string.empty_local_song);
                isLoading = false;
                updateRescanItem();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    class MatchDBLoader extends SafeAsyncTask<List<LocalSong>> {

        boolean reload;

        public MatchDBLoader(boolean reload) {
            this.reload = reload;
        }

        @Override
        protected void onPreExecute() throws Exception {
            isLoading = true;
            updateRescanItem();
            showProgress();
        }

        @Override
        public List<LocalSong> call() throws Exception {

            // A reload clears stored matches and returns null, so the scan runs; otherwise stored
            // matches are returned, and an empty result also leads to a scan.
            if (reload) {
                radioDB.clearMatchedSongs();
            } else {
                return radioDB.getMatchedSongs();
            }
            return null;
        }

        @Override
        protected void onSuccess(List<LocalSong> songs) throws Exception {
            // Stored matches end the chain here; otherwise the adapter is emptied and the chain
            // continues with the media store scan.
            if (songs != null && songs.size() != 0) {

                adapter.addAll(songs);
                adapter.notifyDataSetChanged();

                showListView();
                setTips(getString(R.string.count_matched_song,
                        adapter.getCount()));
                updatePlayIndicator(ServiceUtils.getTrackId());
                isLoading = false;
                updateRescanItem();
            } else {
                LogUtils.w(TAG, "didn't have matched song, reloader");
                adapter.clear();
                adapter.notifyDataSetChanged();
                queryLocalSong();
                StaticsUtils.recordEvent(getActivity(),
                        "match_local_song");
            }
        }

        /**
         * A database error ends the chain with the empty message and turns rescanning back on.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            ErrorHandler.handleException(getActivity(), e);
            showEmpty(R.string.empty_match_song);
            isLoading = false;
            updateRescanItem();
        }
    }

    class MatchRemoteLoader extends SafeAsyncTask<List<LocalSong>> {

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            isLoading = true;
        }

        /**
         * Builds JSON for up to 20 items starting at processIndex, or returns null once
         * processIndex passes the last item. With 45 local songs, the pages start at 0, 20 and 40
         * while the server returns 20 songs per page, and the last page holds items 40 to 44.
         */
        private String getPayLoads() {

            if (processIndex > localSongList.size() - 1) {
                return null;
            }

            List<MatchedSongItem> pageSongList = new ArrayList<MatchedSongItem>();
            int pageLength = 20;
            for (int i = processIndex, count = 0; i < localSongList.size()
                    && count < pageLength; i++, count++) {
                pageSongList.add(localSongList.get(i));
            }

            Type type = new TypeToken<List<MatchedSongItem>>() {
            }.getType();
            return FMApp.getFMApp().getGson()
                    .toJson(pageSongList, type);
        }

        @Override
        public List<LocalSong> call() throws Exception {

            String json = getPayLoads();
            // No payload means nothing is left to match; the null result makes onSuccess end the
            // chain.
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            List<Songs.Song> songs = FMApp.getFMApp().getFmApi()
                    .getMatchSongs(json);
            if (songs == null) {
                return null;
            }

            List<LocalSong> matchedSongs = new ArrayList<LocalSong>();
            final int songCount = songs.size();
            // count tracks an entry's original position in the server list, because it rises on
            // every pass even when an entry is removed and i steps back. If the first entry is
            // null, it is removed, and the next entry, now at index 0, is still paired with local
            // item processIndex + 1. Entries paired past the end of localSongList are removed.
            for (int i = 0, count = 0; i < songs.size(); i++, count++) {
                Songs.Song song = songs.get(i);
                if (song != null && song.title != null) {
                    if (processIndex + count < localSongList.size()) {

                        MatchedSongItem localSong = localSongList.get(processIndex
                                + count);
                        LocalSong matchedSong = new LocalSong(song);
                        matchedSong.localSongId = localSong.localSongId;
                        matchedSong.localAlbumId = localSong.localAlbumId;
                        // The URL is the media store content URI plus the row id, so playback
                        // reads the local file.
                        matchedSong.url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                + "/"
                                + matchedSong.localSongId;
                        matchedSongs.add(matchedSong);
                    } else {
                        songs.remove(i);
                        i--;
                    }
                } else {
                    LogUtils.w(TAG, "song is null");
                    songs.remove(i);
                    i--;
                }
            }
            // Sorting is done per page with LocalSong.compareTo, and pages are appended one after
            // another, so titles are ordered only within each page.
            Collections.sort(matchedSongs);
            // songCount was taken before any removal, so processIndex moves by the number of songs
            // the server returned, even the ones dropped.
            processIndex += songCount;
            // Storing each page lets the next load take the stored-match path without a scan.
            radioDB.insertMatchedSongs(matchedSongs);

            return matchedSongs;
        }

        @Override
        protected void onSuccess(final List<LocalSong> songs) throws Exception {
            super.onSuccess(songs);

            if (songs != null) {
                adapter.addAll(songs);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 0) {
                    showListView();
                    updatePlayIndicator(ServiceUtils.getTrackId());
                }

                // Each page is a new task started from the previous one's onSuccess, so pages run
                // one after another until the local list is used up.
                if (processIndex < localSongList.size()) {
                    queryRemoteSong();
                } else {
                    onLoadFinished();
                }
            } else {
                onLoadFinished();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);

            // An interrupt is not reported and does not end the chain through onLoadFinished.
            if (!(e instanceof InterruptedException)) {
                ErrorHandler.handleException(getActivity(),
                        e);
                onLoadFinished();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
        }

        /**
         * Ends the chain by showing the list and its count, or the empty message. It then resets
         * processIndex and localSongList so the next rescan starts from the first local song.
         */
        private void onLoadFinished() {
            if (adapter.getCount() > 0) {
                showListView();
                setTips(getString(R.string.count_matched_song,
                        adapter.getCount()));
                updatePlayIndicator(ServiceUtils.getTrackId());
            } else {
                showEmpty(R.string.empty_match_song);
            }
            isLoading = false;
            updateRescanItem();
            processIndex = 0;
            localSongList.clear();
        }
    }

    /**
     * Looks for the playing id among the adapter's sids, but only while the playing list is the
     * local channel. It then checks that row, or unchecks the current row when the song isn't
     * found. For example, when another channel is playing, playingPos stays -1 and a checked row
     * is unchecked.
     */
    private void updatePlayIndicator(String playingId) {

        int playingListId = ServiceUtils.getPlayListId();
        int selectPos = listView.getCheckedItemPosition();

        int playingPos = -1;
        // -1000 is the play list id of the local channel
        if (playingListId == -1000 && playingId != null) {
            List<LocalSong> localSongs = adapter.getAllItems();
            for (int i = 0; i < localSongs.size(); i++) {
                if (TextUtils.equals(playingId, localSongs.get(i).sid)) {
                    playingPos = i;
                    break;
                }
            }
        }

        if (playingPos != selectPos) {
            if (playingPos == -1) {
                if (selectPos >= 0) {
                    listView.setItemChecked(selectPos, false);
                }
            } else {
                if (playingPos >= 0) {
                    listView.setItemChecked(playingPos, true);
                }
            }
        }
    }

    @Override
    public void updateMeta(String newAlbumCover, String artist, String albumtitle,
            boolean addedLikeOrTrashToList, boolean showLeft) {
        // The first argument is used as the playing song's id for the indicator.
        updatePlayIndicator(newAlbumCover);
    }
}
