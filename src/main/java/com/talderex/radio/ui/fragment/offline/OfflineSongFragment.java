/*
 * Shows the downloader manager's offline songs in the base fragment's endless list, with the whole
 * list loaded at once by getInitData. The list is reloaded when add or delete broadcasts arrive,
 * and the view is redrawn on each download callback. The receiver and the download callback are
 * registered in onCreateView and removed in onDestroyView. Tapping a row pauses, resumes or plays
 * the song, depending on its state. Long press or the manage menu starts an action mode that puts
 * a checkable action adapter into the list; DeleteTask then removes the checked songs, reloads the
 * list, and rebuilds the service play list if it is the offline one.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.downloader.DownloadCallback;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.EndlessListBaseFragmentWithActionBar;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.ui.fragment.actionadpater.OfflineSongActionAdapter;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineSongFragment extends
        EndlessListBaseFragmentWithActionBar<OfflineSong> implements
        ListDataOperatorInterface<OfflineSong>, DownloadCallback,
        CompoundButton.OnCheckedChangeListener, PlayIndicatorInterface {
    private final static String TAG=OfflineSongFragment.class.getSimpleName();
    private OfflineSongActionAdapter actionAdapter;
    private DownloaderManager downloaderManager;
    private PlaybackListManager playbackListManager;
    private TextView actionTitle;
    private TextView actionDelete;
    /**
     * Adapter positions of playable songs. playSong clears and refills it, then maps a tapped
     * position to an index in the playable sublist. processInitData also appends positions that
     * DownloaderManager.isComplete accepts.
     */
    private List<Integer> completeSongList;

    /**
     * onCreateView reads this flag back from the arguments, without a null check, to show or hide
     * the action bar, so the arguments set here are required.
     */
    public static OfflineSongFragment newInstance(boolean showActionBar) {
        OfflineSongFragment fragment = new OfflineSongFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_action_bar", showActionBar);
        fragment.setArguments(args);
        return fragment;
    }

    public OfflineSongFragment() {

    }

	/**
	 * The whole offline list comes from the downloader manager in one call; the paging methods at
	 * the end return null.
	 */
	@Override
	public List<OfflineSong> getInitData() throws IOException, ApiError {
		return downloaderManager.getDqSongs();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the base class's adapter field. Both adapters must exist before bindView and the
        // action-mode callback use them.
        adapter = new OfflineSongAdapterOld(getActivity());
        actionAdapter = new OfflineSongActionAdapter(getActivity(), this);
        completeSongList = new ArrayList<>();
        downloaderManager = FMApp.getFMApp().getDownloaderManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        // Tells the base class to call back into this fragment for getInitData and
        // processInitData.
        setListDataOperatorInterface(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talderex.radio.add.offline.song");
        intentFilter.addAction("com.talderex.radio.delete.offline.song");
        intentFilter.addAction("com.talderex.radio.update.offline.song");
        // Paired with the unregister and removeSongDownloadCallback calls in onDestroyView, so
        // neither outlives the view.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        downloaderManager.addSongDownloadCallback(this);
        Bundle bundle = getArguments();
        if (bundle.getBoolean("show_action_bar", false)) {
            super.showActionBar();
        } else {
            super.hideActionBar();
        }
        return v;
    }

    @Override
    protected void bindView() {
        super.bindView();
        setPlayIndicatorInterface(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Outside action mode a tap acts on the song. Inside it, the tap toggles the row's
                // check and the title shows the new checked count.
                if (actionMode == null) {
                    handleItemClick(position);
                } else {
                    int checkedNum = actionAdapter.toggleChecked(position, view);
                    if (actionTitle != null) {
                        actionTitle.setText(getString(R.string.action_title, checkedNum));
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Returns false when action mode is already running, so the long press is not
                // consumed and no second mode starts.
                if (actionMode != null) {
                    return false;
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadcastReceiver);
        downloaderManager.removeSongDownloadCallback(this);
        super.onDestroyView();
    }

	@Override
	public void onLogout() {
		startInitTask();
	}

	/**
	 * Redraws the whole list on every progress tick instead of a single row.
	 */
	@Override
	public void onDownloadUpdateProgress(OfflineSong song) {
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onDownloadStateChanged(OfflineSong song, String songid,
            int position) {
        getIndex(song.sid);

        adapter.notifyDataSetChanged();
    }

    /**
     * Swaps adapters: onCreateActionMode copies the items into actionAdapter and installs it, and
     * onDestroyActionMode puts the normal adapter back.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {

        // Called when the action mode is created; startSupportActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the custom view holding the title and the delete action
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_delete_menu, null);

            mode.setCustomView(v);
            actionTitle = (TextView) v.findViewById(R.id.title);
            actionDelete = (TextView) v.findViewById(R.id.action_delete);
            actionDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int count = actionAdapter.getCheckedCount();
                    // With nothing checked, a toast is shown and no DeleteTask starts.
                    if (count == 0) {
                        Toaster.showShort(getActivity(), R.string.empty_delete_offline_song);
                    } else {
                        List<OfflineSong> checkedSongs = actionAdapter.getCheckedItem();
                        DeleteTask task = new DeleteTask(getActivity(),
                                R.string.deleting_offline_programme, checkedSongs);
                        task.start();
                    }
                }
            });
            // Copies the current items and sizes the checked array to the same count, so row
            // positions in both adapters match before the list switches over.
            actionAdapter.clear();
            actionAdapter.addAll(adapter.getAllItems());
            actionAdapter.resetCheckedArray(adapter.getCount());
            actionTitle.setText(getString(R.string.action_title, 0));
            listView.setAdapter(actionAdapter);

            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Deletion runs from the custom view's click listener, so menu items are never handled
            // here.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Must be cleared before updatePlayingIndicator below, which returns early while
            // actionMode is non-null.
            actionMode = null;
            actionAdapter.clear();

            listView.setAdapter(adapter);
            if (adapter.getCount() > 0) {
				showListView();
			}else {
				showEmptyView();
			}
            // The indicator was not updated during action mode, so the playing row is worked out
            // again from the service's current list and track.
            int listId = ServiceUtils.getPlayListId();
            int listType = ServiceUtils.getPlaybackListType();
            String songId = ServiceUtils.getTrackId();
            int index = getPlayingIndexFromDataChange(listType, listId, songId);
            updatePlayingIndicator(index);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    /**
     * Deletes the checked songs in run(), then onFinally reloads the list and ends action mode.
     */
    private class DeleteTask extends ProgressDialogTask<Void> {

        List<OfflineSong> songs;

        public DeleteTask(FragmentActivity activity, int resId, List<OfflineSong> songs) {
            super(activity, resId);
            this.songs = songs;
        }

        @Override
        protected Void run() throws Exception {
            downloaderManager.deleteDQSongs(songs);
            return null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            adapter.clear();
            List<OfflineSong> allSongs = downloaderManager.getDqSongs();
            adapter.addAll(allSongs);
            allSongs.size();
            // Ending action mode triggers onDestroyActionMode, which puts the reloaded main
            // adapter back into the list.
            actionMode.finish();
            int listType = ServiceUtils.getPlaybackListType();
            int listId = ServiceUtils.getPlayListId();
            String songId = ServiceUtils.getTrackId();
            // Only when the service is playing the offline single-song list is the play list
            // rebuilt from the remaining state-4 songs. Example: states [A:4, B:2, C:4] while C
            // plays gives the list [A, C] and index 1, sent with mode 2. If the current track is
            // gone, index stays 0 and the mode is 1.
            if (listType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG && listId == PlaybackListManager.OFFLINE_SONG_PLAYLIST_ID) {
                List songs = new ArrayList<OfflineSong>();
                for (OfflineSong item : adapter.getAllItems()) {
                    if (item.state == 4) {
                        songs.add(item);
                    }
                }
                boolean isHavePlayingSong = false;
                int index = 0;
                for (int i = 0; i < songs.size(); i++) {
                    if (((Songs.Song) songs.get(i)).sid.equals(songId)) {
                        isHavePlayingSong = true;
                        index = i;
                        break;
                    }
                }
                if (isHavePlayingSong) {
                    ServiceUtils.updatePlayList(songs, index, 2, -1L);
                } else {
                    ServiceUtils.updatePlayList(songs, index, 1, -1L);
                }
            }
        }

    }

    /**
     * Add and delete actions replace the list wholesale from the manager, then show the list or
     * the empty view depending on the count.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.talderex.radio.add.offline.song")
                    || action.equals("com.talderex.radio.delete.offline.song")) {
                List<OfflineSong> addSongs = downloaderManager.getDqSongs();
                adapter.clear();
                adapter.addAll(addSongs);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 0) {
                    showListView();
                } else {
                    showEmptyView();
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // actionTitle exists only after an action mode has been created, so this is skipped before
        // that.
        if (actionTitle != null) {
            int checkedNum = actionAdapter.getCheckedCount();
            actionTitle.setText(getString(R.string.action_title, checkedNum));
        }
    }

    @Override
    public int getPlayingIndexFromDataChange(int playlistType, int playlistId, String songId) {
        int index = -1;
        if (PlaybackListManager.OFFLINE_SONG_PLAYLIST_ID == playlistId && MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG == playlistType) {
            for (int i = 0; i < adapter.getCount(); i++) {
                OfflineSong os = adapter.getItem(i);
                if (os.sid.equals(songId)) {
                    index = i;
                    break;
                }
            }
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    public void onHandleMenuItemClick(int id) {
        if (id == R.id.ic_menu_manager_song) {
            // Each menu action is ignored on an empty list. The manage item starts action mode
            // only if it is not already running.
            if (adapter.getCount() == 0) {
                return;
            }
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
            }
        } else if (id == R.id.ic_menu_pause_all) {
            if (adapter.getCount() == 0) {
                return;
            }
            downloaderManager.pauseAllDQSong();
        } else if (id == R.id.ic_menu_start_all) {
            if (adapter.getCount() == 0) {
                return;
            }
            downloaderManager.resumeDQ();
        }
    }

    private void handleItemClick(int position) {
        // Removes the list header rows from the position; a negative result is clamped to 0.
        // Example: with 1 header, tapping row 3 selects item 2. States 1/2 pause, 3/5 resume, 4
        // plays, and any other state does nothing.
        position -= listView.getHeaderViewsCount();
        if (position < 0) {
            position = 0;
        }

        OfflineSong song = adapter.getItem(position);
        if (song.state == 1 || song.state == 2) {
            downloaderManager.pauseSong(song);
        } else if (song.state == 3 || song.state == 5) {
            downloaderManager.resumeSong(song);
        } else if (song.state == 4) {
            playSong(position);
        }
    }

    private void playSong(int position) {
    	List<OfflineSong> dataList =new ArrayList<OfflineSong>();    	
		List<OfflineSong> allItems = adapter.getAllItems();
		
		completeSongList.clear();
		for (int i = 0; i < allItems.size(); i++) {
			OfflineSong item = allItems.get(i);
			
			if (item.state == 4) {
				dataList.add(item);
				completeSongList.add(i);
			}
		}
		// Turns the tapped position into an index in dataList. Example: states [4,2,4] and a tap
		// on position 2 give completeSongList [0,2], so indexOf returns 1 and dataList[1] plays.
		// It throws if the tapped item is not state 4.
		position = completeSongList.indexOf(position);
		if (position < 0) {
			throw new IllegalArgumentException("select position < 0");
		}
        playbackListManager.switchToOfflineSong(dataList, position, activityListener);

    }

    /**
     * Linear search by sid using TextUtils.equals, so a null sid matches a null argument. Returns
     * -1 when no song matches.
     */
    private int getIndex(String sid) {
        int index = -1;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            OfflineSong s = adapter.getItem(i);
            if (TextUtils.equals(s.sid, sid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void processInitData(List<OfflineSong> data) {
        super.processInitData(data);
        // Appends to completeSongList without clearing it; playSong clears and rebuilds it before
        // reading.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                OfflineSong obj = data.get(i);
                if (DownloaderManager.isComplete(obj)) {
                    completeSongList.add(i);
                }
            }
        }
    }

    @Override
    protected void updatePlayingIndicator(int index) {
        // While action mode is on, actionAdapter is in the list, so the main adapter's indicator
        // is left alone. onDestroyActionMode sets it afterwards. The cast depends on the adapter
        // created in onCreate.
        if (actionMode != null) {
            return;
        }
        ((OfflineSongAdapterOld)adapter).setCheckedItem(index);
    }

	@Override
	public void showListView() {
        listView.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        // Besides switching visibility, refreshes the song count text from the adapter size.
        updateCount(getString(R.string.count_song, adapter.getCount()));
	}

	@Override
	public List<OfflineSong> getLatestData(int page_size) throws IOException, ApiError {
		return null;
	}

	@Override
	public List<OfflineSong> getOldData(int last_count) throws IOException,
			ApiError {
		return null;
	}
}
