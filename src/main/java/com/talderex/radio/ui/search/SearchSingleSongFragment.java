package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.search.singlesong.RelatedArtists;
import com.talderex.radio.apimodel.search.singlesong.SearchSingleSong;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchSingleSongFragment extends EndlessListBaseFragment<OfflineSong> implements ListDataOperatorInterface {

	private String TAG = getClass().getName();
	private FMApi newFMApi;
	private String query;
	private PlaybackListManager playbackListManager;
	/**
	 * Response from the most recent getLatestData call; onLoadComplete reads its related artists
	 * to build the headers.
	 */
	private SearchSingleSong searchSingleSong;
	/**
	 * Total hit count reported by the last response, used to decide when paging stops.
	 */
	private int total;
	/**
	 * Pages fetched so far; the next page starts at offset loadCount * 10.
	 */
	private int loadCount = 0;
	/**
	 * Makes sure the headers are added only once per view; onCreateView resets it together with
	 * loadCount.
	 */
	private boolean hasAdded = false;

	/**
	 * Puts the query into the fragment arguments, and onCreate reads it back under the same key.
	 */
	public static SearchSingleSongFragment newInstance(String query) {
		SearchSingleSongFragment f = new SearchSingleSongFragment();
		Bundle args = new Bundle();
		args.putString("com.talderex.radio.extra_query", query);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newFMApi = FMApp.getFMApp().getFmApi();
		adapter = new SearchSingleSongAdapter(getActivity());
		playbackListManager = FMApp.getFMApp().getPlaybackListManager();
		query = getArguments().getString("com.talderex.radio.extra_query");
		setEmptyText(getString(R.string.empty_search_sigle_song));
		setListDataOperatorInterface(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view starts with fresh paging and header state, because the list and its headers
		// are rebuilt along with the view.
		loadCount = 0;
		hasAdded = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void bindView() {
		super.bindView();

		SpaceFooterHelper.setFooter(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//有可能点击到header上
				if (position - listView.getHeaderViewsCount() < 0) {
					return;
				}
				// Headers shift the list positions, so the header count is subtracted. For
				// example, with two headers, list position 2 is adapter item 0.
				Songs.Song song = (Songs.Song) adapter.getItem(position - listView.getHeaderViewsCount());
				if (song == null) {
					return;
				}

				// When the helper flags the song, an alert is shown in place of playback and
				// nothing is logged.
				if (QQMusicUtil.isShowQQMusicDialog(song)) {
					QQMusicUtil.showQQMusicAlert(getActivity());
					return;
				}

				if (!(adapter instanceof SearchSingleSongAdapter)) {
					return;
				}
				if (song.status == 0) {
					StaticsUtils.recordEvent(getActivity(), "SearchEnteredSongPage");
					song.from = "from_search";
					SongListPlayManager.getInstance().playSingleSong(song, (PlayActivityListener) getActivity(), MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
				} else {
					CustomToasts.MakeText(getActivity(),
							getActivity().getText(R.string.copyright_tip)).show();
				}

				// This runs after both branches above, so every tap is logged with the query and
				// the song id, whether or not playback started.
				JsonObject properties = new JsonObject();
				properties.addProperty("content", query);
				properties.addProperty("id", song.sid);
				properties.addProperty("search_type", Integer.valueOf(0));
				StaticsUtils.recordEvent(getContext(), "search_next_step", properties);
			}
		});
	}

	@Override
	public List<OfflineSong> getLatestData(int start) throws IOException,
			ApiError {
		// The request always uses offset 0, whatever start is passed in, and the response is kept
		// in the field for onLoadComplete.
		searchSingleSong = newFMApi.searchSingleSong(query, 0, 10);
		total = searchSingleSong.getTotal();
		// After this call loadCount is at least 1, so on a new view the next getOldData asks for
		// offset 10.
		loadCount++;
		LogUtils.e(TAG, "getLatestData()->" + searchSingleSong.getTotal());
		List<OfflineSong> songs = searchSingleSong.getItems();
		matchOfflineState(songs);
		return songs;
	}

	@Override
	public List<Songs.Song> getInitData() throws IOException, ApiError {
		// Returns null, so no initial data comes through this path.
		return null;
	}

	@Override
	public List<OfflineSong> getOldData(int start) throws IOException, ApiError {
		if (TextUtils.isEmpty(query)) {
			// With no query there is no next page to fetch.
			return null;
		}
		// The offset comes from the number of pages loaded. For example, after two pages loadCount
		// is 2, so this asks for items 20–29 and then raises loadCount to 3.
		int s = loadCount * 10;
		// This local variable hides the field, so later pages never replace the response that the
		// headers are built from.
		SearchSingleSong searchSingleSong = newFMApi.searchSingleSong(query, s, 10);
		total = searchSingleSong.getTotal();
		loadCount++;
		LogUtils.e(TAG, "getOldData()->" + searchSingleSong.getTotal());
		List<OfflineSong> offlineSongs = searchSingleSong.getItems();
		matchOfflineState(offlineSongs);
		return offlineSongs;
	}

	@Override
	protected void onLoadComplete() {
		int s = loadCount * 10;
		// Paging stays automatic only while both the rows shown and the next offset are below the
		// total. For example, with a total of 25, s is 10 and then 20 after the first two pages,
		// so the mode stays AUTO; after the third page s is 30, so it becomes NONE.
		if (adapter.getCount() < total && s < total) {
			listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
		} else {
			listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
		}
		listView.showFooterEmpty();

		// This runs only after getLatestData has stored a response, and only once per view. The
		// artist header is added first, so it sits above the related-songs caption.
		if (searchSingleSong != null && !hasAdded) {
			hasAdded = true;

			List<RelatedArtists> relatedArtists = searchSingleSong.getRelatedArtists();
			if (relatedArtists != null && !relatedArtists.isEmpty()) {
				listView.addHeaderView(getHeadRelatedArtists(relatedArtists));
			}

			listView.addHeaderView(getHeadRelatedSongsTip());
		}
	}


	/**
	 * Inflates the shared header layout, adds one row per related artist, and ends with a spacer
	 * 20dp high.
	 */
	private View getHeadRelatedArtists(List<RelatedArtists> relatedArtists) {

		View adapter = getActivity().getLayoutInflater().
				inflate(R.layout.list_header_search_single_song, null, false);

		LinearLayout llRelatedArtists = (LinearLayout) adapter.findViewById(R.id.llRelatedArtists);
		for (final RelatedArtists relatedArtist : relatedArtists) {
			llRelatedArtists.addView(getRelatedArtist(relatedArtist));
		}
		Space space = new Space(llRelatedArtists.getContext());
		LinearLayout.LayoutParams
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(20));
		space.setLayoutParams(lp);
		llRelatedArtists.addView(space);

		return adapter;
	}

	/**
	 * Builds one artist row. A null entry gives an inflated row with no data and no click handler;
	 * otherwise a click opens the artist screen for that artist's id.
	 */
	private View getRelatedArtist(final RelatedArtists relatedArtist) {
		View adapter = getActivity().getLayoutInflater().
				inflate(R.layout.list_item_artist_similar_artist, null, false);
		if (relatedArtist != null) {
			ImageView ivArtistAvatar = (ImageView) adapter.findViewById(R.id.ivArtistAvatar);
			TextView tvArtistName = (TextView) adapter.findViewById(R.id.tvArtistName);

			String avatar = relatedArtist.getAvatar();
			// An empty avatar skips the image load and leaves the image view as it was inflated.
			if (!TextUtils.isEmpty(avatar)) {
				ImageUtils.displayImage(avatar, ivArtistAvatar, false, false);
			}
			tvArtistName.setText(relatedArtist.getNameUsual());

			adapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtils.startArtistActivity(getActivity(), false,
							relatedArtist.getId(), 5);
				}
			});

			// Hides the list's empty view once a real artist row exists, so artist results are not
			// covered by the no-songs message.
			hideEmptyView();
		}
		return adapter;
	}

	/**
	 * Reuses the same header layout and only sets its title to the related-songs caption.
	 */
	private View getHeadRelatedSongsTip() {
		View adapter = getActivity().getLayoutInflater().
				inflate(R.layout.list_header_search_single_song, null, false);
		TextView tvRelatedArtists = (TextView) adapter.findViewById(R.id.tv_desc_title);
		tvRelatedArtists.setText(getContext().getString(R.string.search_related_song));
		return adapter;
	}

	/**
	 * Sets offline = 1 in place on each result whose sid matches a completed download, so the
	 * caller's returned list carries the flag. It returns early if either list is null or empty.
	 * Each completed download marks at most the first result that matches it.
	 */
	private void matchOfflineState(List<OfflineSong> list) {
		List<OfflineSong> completedSongs = FMApp.getFMApp().getDownloaderManagerNew().getCompletedSongs();

		if (list == null || list.isEmpty() || completedSongs == null || completedSongs.isEmpty()) {
			return;
		}

		List<OfflineSong> offlineSongs = new ArrayList<>();
		for (OfflineSong item : completedSongs) {
			for (OfflineSong song : list) {
				if (item.sid.equals(song.sid)) {
					offlineSongs.add(song);
					song.offline = 1;
					break;
				}
			}
		}
	}

}
