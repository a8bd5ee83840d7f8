/*
 * Shows a sticky-header list of song-list groups followed by related albums, filled by a
 * SafeAsyncTask that may first show cached data read from a file and then fetch fresh data from
 * the API, which is written back to that file. Cached results reach the UI through mHandler;
 * otherwise the task's onSuccess and onFinally fill and reveal the list. Bus events, login, logout
 * and network changes restart the task or switch the adapter's online flag, and updateCheckedItem
 * marks the row whose id matches the current playback list. Starting a task cancels any task still
 * held in mSafeInitTask, and shouldLoadFromFile decides whether the cache is read.
 */
package com.talderex.radio.ui.fragment.main.songlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.apimodel.SimpleProgrammesAndAlbums;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.album.SimpleAlbum;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class DiscoverProgrammeFragment extends BasePlayFragment {
	private static final String TAG = "DiscoverProgrammeFragment";
	private StickyListHeadersListView listView;

	/**
	 * Flat list built by processInitData, with song-list groups first and album items after, each
	 * wrapped with its type tag. The instance created in onCreateView is the one processInitData
	 * clears and refills.
	 */
	private List<ProgrammeAndAlbumItem> programmeAndAlbumItemList;
	private DiscoverProgrammeAndAlbumAdapter discoverProgrammeAndAlbumAdapter;

	protected ProgressBar progressBar;
	protected View tvEmpty;

	/**
	 * The task currently running, or null. startInitTask cancels it before replacing it, and the
	 * task clears it in onFinally only while it is still the current one.
	 */
	protected SafeAsyncTask<SimpleProgrammesAndAlbums> mSafeInitTask;
	/**
	 * When true, a task started without reload reads the cached file first. It is cleared after a
	 * JSON parse failure and set back to true in processInitData and onCreateView.
	 */
	protected boolean shouldLoadFromFile = true;

	private NetworkManager networkManager;
	
	private SimpleProgramme personalProgramme;

	/**
	 * Albums from every SimpleAlbum group merged into one list, in order, and handed to the
	 * adapter's refresh.
	 */
	private List<AlbumItem> albumItems;

	private List<SimpleProgrammes> simpleProgrammes;

	public static DiscoverProgrammeFragment newInstance() {
		return new DiscoverProgrammeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkManager = FMApp.getFMApp().getNetworkManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FMBus.getInstance().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_sticky_list, container ,false);
		this.progressBar = (ProgressBar) view
				.findViewById(R.id.loading_bar);
		this.tvEmpty = view.findViewById(R.id.emptyView);
		this.listView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
		programmeAndAlbumItemList = new ArrayList<ProgrammeAndAlbumItem>();
		discoverProgrammeAndAlbumAdapter = new DiscoverProgrammeAndAlbumAdapter(getActivity(), programmeAndAlbumItemList);
		listView.getWrappedList().setEmptyView(
				EmptyViewManager.getInstance(getActivity()).getNetUnAvailable(
						listView.getWrappedList()));
		shouldLoadFromFile = true;
		// Registration happens here and is undone in both onDestroyView and onDestroy, so each
		// recreated view registers again for onEventMainThread.
		FMBus.getInstance().register(this);
		return view;
	}

	/**
	 * Programme changes and refreshed user info force a network reload, a pause click redraws the
	 * rows, and a main-tab click scrolls to the top. Switching to the first item is ignored.
	 */
	public void onEventMainThread(FMBus.BusEvent event) {
		if (event.eventId == FMBus.BUS_ID_SWITCH_TO_FIRST_ITEM) {
			return;
		} else if (event.eventId == FMBus.BUS_ID_PRO_CHANGE) {
			startInitTask(true);
		} else if (event.eventId == FMBus.BUS_ID_PAUSE_BUTTON_CLICK) {
			if (null != discoverProgrammeAndAlbumAdapter) {
				discoverProgrammeAndAlbumAdapter.notifyDataSetChanged();
			}
		}
		else if (event.eventId == FMBus.BUS_ID_MAIN_TAB_CLICK) {
			listView.smoothScrollToPosition(0);
		}
		else if (event.eventId == FMBus.BUS_ID_USER_INFO_REFRESHED) {
			startInitTask(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FMBus.getInstance().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are split by the adapter's counts: indices below programmeSize are
				// song-list rows and the next albumSize indices are albums. With 5 programmes,
				// position 7 maps to album index 2.
				int programmeSize = discoverProgrammeAndAlbumAdapter.getSongListSize();
				int albumSize = discoverProgrammeAndAlbumAdapter.getAlbumSize();
				if (position >= 0 && position < programmeSize) {
					SimpleProgramme item = discoverProgrammeAndAlbumAdapter.getSimpleProgrammeItem(position);
					if (item != null) {
						int type = item.type;
					}
				} else if (position >= programmeSize && position < programmeSize + albumSize) {
					AlbumItem album = discoverProgrammeAndAlbumAdapter.getAlbumItem(position - programmeSize);
					if (album != null) {
						String id1 = album.id;
						String ssid = album.ssid;
						if (id1 != null && !id1.isEmpty()) {
							if (ssid != null && !ssid.isEmpty()) {
								// The click is recorded only when the album has both a non-empty
								// id and a non-empty ssid.
								StaticsUtils.recordEvent(getActivity(), "HotAlbumClicked");
								
							}
						}
					}
				}
			}
		});
		listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
			
			@Override
			public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
					int itemPosition, long headerId) {
				// Sets the background colour resource on the header that has just become sticky.
				discoverProgrammeAndAlbumAdapter.setHeaderViewBackground(header, R.color.background);
			}
		});

		// The adapter is attached before the first task runs. Passing reload false lets the cached
		// file be shown first.
		listView.setAdapter(discoverProgrammeAndAlbumAdapter);
		startInitTask(false);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	@Override
	public void updateState(boolean isPlaying) {
		if (null != discoverProgrammeAndAlbumAdapter) {
			discoverProgrammeAndAlbumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateChannel(int playbackListType, int playListId,
			String title) {
		updateCheckedItem(playbackListType, playListId);
	}

	@Override
	public void login() {
		startInitTask(true);
	}

	@Override
	public void logout() {
		startInitTask(true);
	}

	/**
	 * On Wi-Fi, an empty list triggers a reload; a filled list only has its rows marked online
	 * again.
	 */
	@Override
	public void changeToWifi() {
		if (discoverProgrammeAndAlbumAdapter.getCount() == 0) {
			startInitTask(true);
		} else {
			discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setIsOnline(true);
		}
	}

	/**
	 * On mobile data the play-on-mobile setting decides the outcome. When it is allowed, an empty
	 * song-list adapter reloads and the rows are marked online; otherwise the rows are marked
	 * offline.
	 */
	@Override
	public void changeToMobile() {
		boolean isCanPlayOnline = networkManager.getPlayOnMobile();
		if (isCanPlayOnline) {
			if (discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.getCount() == 0) {
				startInitTask(true);
			}
			discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setIsOnline(true);
		} else {
			discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setIsOnline(false);
		}
	}

	@Override
	public void changeToOffline() {
		discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setIsOnline(false);
	}

	// Only song list (1) and user daily (14) playback lists can be checked in this list
	private void updateCheckedItem(int type, int id) {
		if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
				|| type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
			// The loop index is used after the loop ends. If no programme id matches, it finishes
			// equal to the count and the checked row is cleared. With 4 programmes and no match, i
			// is 4, so setCheckedItem(-1) is called.
			int i = 0;
			for (; i < discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.getCount(); i++) {
				SimpleProgramme c = discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter
						.getSimpleProgramme(i);
				if (c.id == id) {
					discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter
							.setCheckedItem(i);
					break;
				}
			}
			if (i == discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.getCount()) {
				discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setCheckedItem(-1);
			}
		} else {
			discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setCheckedItem(-1);
		}
	}

	private void updateListView() {
		// A non-empty adapter is shown, and its checked row is synced with the playback list
		// reported by ServiceUtils. An empty adapter shows the empty view instead. In both cases
		// the adapter redraws.
		if (null != discoverProgrammeAndAlbumAdapter && 0 != discoverProgrammeAndAlbumAdapter.getCount()) {
			if (null != discoverProgrammeAndAlbumAdapter) {
				showListView();
				int playListId = ServiceUtils.getPlayListId();
				int type = ServiceUtils.getPlaybackListType();
				updateCheckedItem(type, playListId);
			}
		} else {
			showEmptyView();
		}
		if (null != discoverProgrammeAndAlbumAdapter) {
			discoverProgrammeAndAlbumAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns true when it has handled the error. A JSON parse failure while the cache is in use
	 * turns the cache off and starts a reload. Any other exception is left to the caller.
	 */
	protected boolean onProcessInitException(Exception e) {
		if (e instanceof JsonSyntaxException && shouldLoadFromFile) {
			shouldLoadFromFile = false;
			startInitTask(true);
			return true;
		}
		return false;
	}

	/**
	 * Reads the cached response from the file, or returns null when shouldLoadFromFile is off. A
	 * corrupt file surfaces as a JsonSyntaxException.
	 */
	private SimpleProgrammesAndAlbums getInitData() throws
			JsonSyntaxException {
		if (shouldLoadFromFile) {
			return FileUtils.getProgrammeFromFile(getActivity());
		}
		return null;
	}

	/**
	 * Writes the API response to the cache file before returning it, so a later non-reload start
	 * can show it right away. IOException and ApiError propagate to the task.
	 */
	private SimpleProgrammesAndAlbums getLatestData() throws IOException, ApiError {
		SimpleProgrammesAndAlbums simpleProgrammes = FMApp.getFMApp()
				.getFmApi().getSongListAndAlbum();
		FileUtils.saveProgramme(getActivity(), simpleProgrammes);
		return simpleProgrammes;
	}
	
	private void startInitTask(boolean reload) {
		if (mSafeInitTask != null) {
			mSafeInitTask.cancel(true);
		}
		mSafeInitTask = new InitTask(reload);
		mSafeInitTask.execute();
	}

	/**
	 * Rebuilds both the flat item list and the adapter from a response; a null response leaves
	 * them unchanged. Null song-list groups and null SimpleAlbum entries are skipped. Afterwards
	 * the cache flag is restored and the online flag is read from the network manager, even when
	 * nothing was loaded.
	 */
	private void processInitData(SimpleProgrammesAndAlbums mra) {
		if (discoverProgrammeAndAlbumAdapter != null && mra != null) {
			programmeAndAlbumItemList.clear();
			discoverProgrammeAndAlbumAdapter.clear();
			simpleProgrammes = mra.songlists;
			if (simpleProgrammes != null) {
				for (SimpleProgrammes simpleProgrammes2 : simpleProgrammes) {
					if (simpleProgrammes2 != null) {
					programmeAndAlbumItemList.add(new ProgrammeAndAlbumItem(
							ProgrammeAndAlbumItem.TYPE_SONG_LIST, simpleProgrammes2)); 
					}
				}
			}
			
			List<SimpleAlbum> albums = mra.albums;
			albumItems = new ArrayList<AlbumItem>();
			if (albums != null) {
				for (SimpleAlbum simpleAlbum : albums) {
					if (simpleAlbum != null) {
						List<AlbumItem> groupItems = simpleAlbum.albums;
						if (groupItems != null) {
							for (AlbumItem albumItem : groupItems) {
								albumItems.add(albumItem);
								programmeAndAlbumItemList.add(new ProgrammeAndAlbumItem(
										ProgrammeAndAlbumItem.TYPE_RELATED_ALBUM, albumItem));
							}
						}
					}
				}
			}
			
			discoverProgrammeAndAlbumAdapter.refresh(simpleProgrammes, albumItems);
			discoverProgrammeAndAlbumAdapter.notifyDataSetChanged();
		}
		shouldLoadFromFile = true;
		boolean isCanPlayOnline = networkManager.canPlayOnline(getActivity());
		discoverProgrammeAndAlbumAdapter.discoverProgrammeFragmentAdapter.setIsOnline(isCanPlayOnline);
	}

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
	}

	private void showProgress() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE keeps the list's layout space while the empty view shows, unlike the GONE used by
	 * the other two states.
	 */
	private void showEmptyView() {
		listView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
	}

	/**
	 * Pairs a type tag with its payload: TYPE_SONG_LIST holds a SimpleProgrammes group, and
	 * TYPE_RELATED_ALBUM holds an AlbumItem.
	 */
	public class ProgrammeAndAlbumItem {
		public int type;
		public static final int TYPE_SONG_LIST = 0;
		public static final int TYPE_RELATED_ALBUM = 1;
		public Object object;

		public ProgrammeAndAlbumItem(int type, Object object) {
			this.type = type;
			this.object = object;
		}
	}

	/**
	 * With reload true the task skips the cache and goes straight to the network. hasUpdate
	 * records that cached data was already posted to mHandler. In that case onSuccess and
	 * onFinally leave the UI alone, so network data from the same run is saved to the file but not
	 * applied.
	 */
	private class InitTask extends SafeAsyncTask<SimpleProgrammesAndAlbums> {
		private final boolean reload;
		private boolean hasUpdate;

		public InitTask(boolean reload) {
			this.reload = reload;
		}

		@Override
		protected void onPreExecute() throws Exception {
			showProgress();
		}

		@Override
		protected void onSuccess(SimpleProgrammesAndAlbums mra)
				throws Exception {
			if (!hasUpdate) {
				processInitData(mra);
			}
		}

		@Override
		public SimpleProgrammesAndAlbums call() throws Exception {
			// When online loading is not allowed, the result is whatever the cache returned,
			// possibly null.
			SimpleProgrammesAndAlbums mra = null;
			if (!reload) {
				mra = getInitData();
				if (mra != null && mra.songlists != null && !mra.songlists.isEmpty()) {
					// Cached data with at least one song list is posted to mHandler so it can be
					// shown before the network call finishes.
					Message msg = mHandler.obtainMessage(0, mra);
					mHandler.sendMessage(msg);
					hasUpdate = true;
				}
			}
			boolean canLoadOnline = networkManager
					.canPlayOnline(getActivity());
			if (canLoadOnline) {
				mra = getLatestData();
			}
			return mra;
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			if (!onProcessInitException(e)) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFinally() throws RuntimeException {
			if (!hasUpdate) {
				updateListView();
			}
			// Checking identity keeps a cancelled older task from clearing the reference to the
			// newer task that replaced it.
			if (mSafeInitTask == this) {
				mSafeInitTask = null;
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment. It applies cached data sent from InitTask.call and then refreshes
	 * the list state.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			SimpleProgrammesAndAlbums mra = (SimpleProgrammesAndAlbums) (msg.obj);
			processInitData(mra);
			updateListView();
		};
	};
}
