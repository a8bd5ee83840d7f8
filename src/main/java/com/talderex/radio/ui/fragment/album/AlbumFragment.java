/*
 * Shows one album as a scrolling list: a measured header with cover, title, artists, rating and
 * collect and comment counts, followed by sticky sections of the album's songs and related albums.
 * onCreateView builds an id from the fragment arguments and starts GetDataTask, which fetches the
 * Album. On success it starts InitTask, which looks up cached downloaded songs, marks matching
 * songs with offline = 1, stores the result in the album field and calls iniData to fill the
 * header and the list. Play, download, collect, share and detail actions read that album field
 * together with the adapter's redHeartAdapter song items. Playback callbacks, bus events and panel
 * events keep the play indicator, the play button and the overlay button current, and onDestroy
 * undoes the registrations made in onCreate.
 */
package com.talderex.radio.ui.fragment.album;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.album.AlbumFragmentAdapterItem;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.component.RatingStarBar;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * An album page that also acts as its own click, sliding-panel and download-update listener. It
 * registers itself with the download manager and the bus in onCreate and unregisters in onDestroy.
 */
@Deprecated
public class AlbumFragment extends BasePlayFragment implements View.OnClickListener,
        PanelListener, DownloaderManagerNew.OnDataUpdateListener {
    /**
     * Sentinel returned by getFirstAvailableSongPosition when no song has status 0; onClick
     * compares against it before starting playback.
     */
    private static final int NO_SONG_AVAILABLE = -1;
    private String TAG = this.getClass().getName();
    private View headerView;
    /**
     * Natural height of the list header, measured once in getHeaderView with unspecified specs.
     * onScroll uses it as the limit for moving the blur view.
     */
    private int headViewHeight;
    private BlurView blurView;
    /**
     * Assigned only in InitTask.onSuccess, after offline flags have been merged, so it stays null
     * until the first load finishes. This is why most actions return early on null.
     */
    private Album album;
    private TextView tvTitle;
    private ImageView ivCover, ivPlay;
    private TextView tvAlbumTitle, tvSeeArtistDetail, tvPublishTime, tvRatingValue, tvRatingCount, tvComment, tvCollect;
    private ImageView ivCollect;
    private RatingStarBar ratingStarBar;
    private RelativeLayout rlDetail, rlDownload, rlShare;
    private LinearLayout llCollect, llComment;
    private ProgressBar pbLoading;
    /**
     * Tagged rows: type 0 for songs, then type 1 for related albums. The adapter is built with
     * this same list object, so iniListView clears and refills it in place instead of replacing
     * it.
     */
    private List<AlbumFragmentAdapterItem> albumFragmentAdapterItemList;
    private AlbumFragmentAdapter albumFragmentAdapter;
    private Button btnLayer;
    /**
     * At most one of each task is kept. startInitTask and startCollectOperationTask cancel the
     * previous instance before starting a new one, and onDestroy cancels all three.
     */
    private InitTask initTask;
    private GetDataTask getDataTask;
    private CollectOperationTask collectOperationTask;
    private DownloaderManagerNew downloaderManagerNew;
    private StickyListHeadersListView listView;
    /**
     * Null until the first seeDetail call inflates the ViewStub. After that the same view is only
     * switched between VISIBLE and GONE.
     */
    private View viewStubAlbumDetail;
    private NetworkManager networkManager;

    /**
     * Sets no arguments. Unless "songId" and "ssid" are supplied through setArguments before the
     * view is created, getAlbumIdFromIntent returns an empty string and getData only logs an
     * error.
     */
    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers come from the application object. The listener and bus registrations made
        // here are paired with the removals in onDestroy.
        networkManager = FMApp.getFMApp().getNetworkManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        view.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
        blurView = (BlurView) view.findViewById(R.id.blurView);
        RelativeLayout rlBackArrow = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        listView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        rlBackArrow.setOnClickListener(this);

        tvTitle.setText(getString(R.string.album_title));

        // The header is added before setAdapter and marked not selectable. Every list position is
        // therefore offset by getHeaderViewsCount, which the click handler and
        // getPlayIndicatorIndex subtract or add back.
        listView.addHeaderView(getHeaderView(), null, false);

        albumFragmentAdapterItemList = new ArrayList<AlbumFragmentAdapterItem>();

        // The adapter keeps a reference to albumFragmentAdapterItemList and to the wrapped inner
        // ListView; the item list starts empty and is filled later by iniListView.
        albumFragmentAdapter = new AlbumFragmentAdapter(getActivity(), albumFragmentAdapterItemList, listView.getWrappedList());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the album has loaded are ignored.
                if (album != null) {
                    // Converts a list position to a data index. For example, with one header,
                    // position 3 becomes index 2; a header tap would give -1 and is clamped to 0.
                    int index = position - listView.getHeaderViewsCount();

                    if (index < 0) {
                        index = 0;
                    }

                    // Indexes at or beyond the song count belong to related albums. With 10 songs,
                    // index 12 maps to relatedAlbums.get(2), and the only action taken is
                    // recording the analytics event.
                    if (index >= albumFragmentAdapter.redHeartAdapter.getCount()) {
                        AlbumItem item;

                        if (album != null && (item = album.relatedAlbums.get(index - albumFragmentAdapter.redHeartAdapter.getCount())) != null) {
                            StaticsUtils.recordEvent(getActivity(), "AlbumPageSimilarSelected");
                        }

                    } else {
                        // Song rows go through handleItemClick, which checks status and network
                        // before playing.
                        handleItemClick(index);
                    }
                }
            }
        });

        listView.setOnScrollListener(mOnScrollListener);

        listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View view, int position, long id) {
                // Re-applies the background colour to whichever view is currently pinned as the
                // sticky header.
                albumFragmentAdapter.setHeaderViewBackground(view, R.color.background);
            }
        });

        listView.setAdapter(albumFragmentAdapter);
        // The fetch starts only after the adapter is attached, so the loaded results have a list
        // to show in.
        getData(getAlbumIdFromIntent());
        return view;
    }

    /**
     * True only when the service's playlist id equals this album's id parsed as an int and the
     * list type is one of the two album types. For example, album id "42" with playlist id 42 and
     * type PLAYBACKLIST_TYPE_ALBUM_ONLINE gives true. A non-numeric album id makes parseInt throw
     * NumberFormatException.
     */
    private boolean isCurrentPlaying() {
        return album != null && ServiceUtils.getPlayListId() == Integer.parseInt(album.id) &&
                (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE
                        || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE);
    }

    /**
     * Joins the "songId" and "ssid" arguments with a literal "g". For example, "123" and "abc"
     * give "123gabc". If either argument is null or empty, or there are no arguments, the result
     * is "". The same string is used for the fetch and for the comment page.
     */
    private String getAlbumIdFromIntent() {
        StringBuilder encodedSidBuilder = new StringBuilder();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String sid = bundle.getString("songId");
            String ssid = bundle.getString("ssid");

            if (sid != null && !sid.isEmpty() && ssid != null && !ssid.isEmpty()) {
                encodedSidBuilder.append(sid);
                encodedSidBuilder.append("g");
                encodedSidBuilder.append(ssid);
            }
        }

        return encodedSidBuilder.toString();
    }

    /**
     * An empty id only logs. No task starts and the progress bar is never shown.
     */
    private void getData(String albumId) {
        if (albumId == null || albumId.isEmpty()) {
            LogUtils.e(TAG, "getData()->albumId is EMPTY!");
        } else {
            getDataTask = new GetDataTask(albumId);
            getDataTask.execute();
        }
    }

    /**
     * Cancelling the earlier task means only the newest merge publishes an album. This runs both
     * after a fetch and when the bus reports a finished download.
     */
    private void startInitTask(Album album) {
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }

        initTask = new InitTask(album);
        initTask.execute();
    }

    /**
     * Fills the header from the album. Missing title, rating and counts leave the previous text in
     * place, while missing artists or publish time hide their views.
     */
    private void iniData(final Album album) {
        if (album == null) {
            return;
        }

        String pictureUrl = album.picture;

        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            ImageUtils.displayImage(getActivity(), pictureUrl, ivCover, R.drawable.ic_widget_cover_default);
            blurView(pictureUrl);
        }

        String title = album.title;

        if (title != null && !title.isEmpty()) {
            tvAlbumTitle.setText(title);
        }

        List<Singer> singerList = album.singers;
        String artistNames = "";

        // Null singers are skipped and the remaining names are joined with "/" and given a
        // trailing " >". For example, names A and B give "A/B >".
        if (singerList != null && !singerList.isEmpty()) {
            List<String> artists = new ArrayList<String>();

            for (Singer singer : singerList) {
                if (singer != null) {
                    artists.add(singer.name);
                }
            }

            artistNames = TextUtils.join("/", artists);
            artistNames += " >";
        } else {
            // With no singers the artist line is hidden, and it is also given empty text below.
            tvSeeArtistDetail.setVisibility(View.GONE);
        }

        tvSeeArtistDetail.setText(artistNames);

        String publishTime = album.publicTime;

        if (publishTime != null && !publishTime.isEmpty()) {
            tvPublishTime.setText(publishTime);
        } else {
            tvPublishTime.setVisibility(View.GONE);
        }

        if (null != album.rating) {
            String ratingValue = album.rating.value;

            if (ratingValue != null && !ratingValue.isEmpty()) {
                // The rating string is parsed for the star bar and shown unchanged as text. A
                // non-numeric value makes Float.valueOf throw NumberFormatException.
                ratingStarBar.setValue(Float.valueOf(ratingValue));
                tvRatingValue.setText(ratingValue);
            }

            String ratingCount = album.rating.count;

            if (ratingCount != null && !ratingCount.isEmpty()) {
                // The count is parsed to an int to fill the formatted resource string; a
                // non-numeric count throws NumberFormatException.
                tvRatingCount.setText(getString(R.string.album_list_header_rating_count, Integer.parseInt(ratingCount)));
            }
        }

        String reviewsCount = album.reviewsCount;

        if (reviewsCount != null) {
            tvComment.setText(reviewsCount);
        }

        // The list is refreshed before the play indicator and play state because
        // updatePlayIndicator searches redHeartAdapter's items for the current track.
        updateCollectButton(album);
        iniListView(album.offlineSongs, album.relatedAlbums);
        updatePlayIndicator();
        updatePlayingState();
    }

    private void updateCollectButton(Album album) {
        if (album == null) {
            return;
        }

        String collectCount = album.collectCount;

        if (collectCount != null) {
            tvCollect.setText(collectCount);
        }

        // The icon reflects the current collected flag: the cancel selector when collected, the
        // plain selector otherwise.
        ivCollect.setImageResource(album.collected ? R.drawable.ic_collect_cancel_selector
                : R.drawable.ic_collect_selector);
    }

    /**
     * Rebuilds the tagged rows with all songs first, then all related albums, skipping null
     * entries. The raw lists are also passed to the adapter's refresh before it is notified.
     */
    private void iniListView(List<OfflineSong> songs, List<AlbumItem> relatedAlbums) {
        albumFragmentAdapterItemList.clear();

        if (songs != null) {
            for (OfflineSong song : songs) {
                if (song != null) {
                    albumFragmentAdapterItemList.add(new AlbumFragmentAdapterItem(0, song));
                }
            }
        }

        if (relatedAlbums != null) {
            for (AlbumItem relatedAlbum : relatedAlbums) {
                if (relatedAlbum != null) {
                    albumFragmentAdapterItemList.add(new AlbumFragmentAdapterItem(1, relatedAlbum));
                }
            }
        }

        LogUtils.e(TAG, "size:" + albumFragmentAdapterItemList.size());
        albumFragmentAdapter.refresh(songs, relatedAlbums);
        albumFragmentAdapter.notifyDataSetChanged();
    }

    private void blurView(String pictureUrl) {
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            new Handler();
        }
    }

    /**
     * Inflates the header without a parent and binds every header view, routing their clicks to
     * onClick. It then measures the header with UNSPECIFIED specs so headViewHeight is known
     * before any layout pass. It must run before the first onScroll call, which reads headerView
     * and headViewHeight.
     */
    protected View getHeaderView() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_album, null, false);
        ivCover = (ImageView) headerView.findViewById(R.id.ivCover);
        ivPlay = (ImageView) headerView.findViewById(R.id.ivPlay);
        tvAlbumTitle = (TextView) headerView.findViewById(R.id.tvAlbumTitle);
        tvSeeArtistDetail = (TextView) headerView.findViewById(R.id.tvSeeArtistDetail);
        tvPublishTime = (TextView) headerView.findViewById(R.id.tvPublishTime);
        ratingStarBar = (RatingStarBar) headerView.findViewById(R.id.ratingStarBar);
        tvRatingValue = (TextView) headerView.findViewById(R.id.tvRatingValue);
        tvRatingCount = (TextView) headerView.findViewById(R.id.tvRatingCount);
        llCollect = (LinearLayout) headerView.findViewById(R.id.llCollect);
        ivCollect = (ImageView) headerView.findViewById(R.id.ivCollect);
        tvCollect = (TextView) headerView.findViewById(R.id.tvCollect);
        llComment = (LinearLayout) headerView.findViewById(R.id.llComment);
        tvComment = (TextView) headerView.findViewById(R.id.tvComment);
        rlDetail = (RelativeLayout) headerView.findViewById(R.id.rlDetail);
        rlDownload = (RelativeLayout) headerView.findViewById(R.id.rlDownload);
        rlShare = (RelativeLayout) headerView.findViewById(R.id.rlShare);
        tvSeeArtistDetail.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llComment.setOnClickListener(this);
        rlDetail.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heigh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headerView.measure(width, heigh);
        headViewHeight = headerView.getMeasuredHeight();

        return headerView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Several branches also record an analytics event
        // after the action.
        switch (v.getId()) {
            case R.id.tvSeeArtistDetail:
                seeArtistDetail();
                break;

            case R.id.llCollect:
                startCollectOperationTask();
                break;

            case R.id.llComment:
                // The comment page is built from the argument-derived id, not from album.id, and
                // opens only when that id is non-empty.
                if (!TextUtils.isEmpty(getAlbumIdFromIntent())) {
                    String albumId = getAlbumIdFromIntent();
                    UIUtils.startRexxarAlbumCommentActivity(getActivity(),
                            "https://douban.fm/album/" + albumId + "/reviews");
                }
                break;

            case R.id.rlDetail:
                seeDetail();
                StaticsUtils.recordEvent(getActivity(), "AlbumPageShowIntro");
                break;

            case R.id.rlDownload:
                onOfflineButtonClicked();
                StaticsUtils.recordEvent(getActivity(), "AlbumPageOfflineAll");
                break;

            case R.id.rlShare:
                onShareButtonButtonClicked();
                StaticsUtils.recordEvent(getActivity(), "AlbumPageShare");
                break;

            case R.id.rl_back_arrow:
                getActivity().finish();
                break;

            case R.id.ivPlay:
                // If this album is already the service's playlist, the button toggles pause and
                // play. Otherwise playback starts from the first song with status 0, or a toast
                // reports that no song is available.
                if (isCurrentPlaying()) {
                    if (ServiceUtils.isPlaying()) {
                        ServiceUtils.pause();
                    } else {
                        ServiceUtils.play();
                    }
                } else {
                    int position = getFirstAvailableSongPosition();

                    if (NO_SONG_AVAILABLE != position) {
                        StaticsUtils.recordEvent(getActivity(), "AlbumPagePlayAll");
                        handleItemClick(position);
                    } else {
                        Toaster.show(getString(R.string.toast_album_no_songs_available));
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * @return The position of the first available song in this album. If failed, return -1
     */
    private int getFirstAvailableSongPosition() {
        // Status 0 is the only status counted as playable here; checkCanPlay rejects 1 and 2. For
        // example, statuses [1, 2, 0] give 2. The index is then passed to handleItemClick, which
        // reads redHeartAdapter's items at that same index.
        if (album != null && album.offlineSongs != null) {
            List<OfflineSong> songs = album.offlineSongs;
            int size = songs.size();

            for (int i = 0; i < size; i++) {
                if (songs.get(i).status == 0) {
                    return i;
                }
            }
        }

        return NO_SONG_AVAILABLE;
    }

    /**
     * The position indexes redHeartAdapter's items. Three cases follow. If the song is downloaded
     * but online play is not permitted, playback uses only the downloaded songs. If online play is
     * permitted and there is a connection, playback uses the full list. Otherwise the user gets a
     * no-network toast, or a mobile-network dialog that plays on OK.
     */
    private void handleItemClick(final int position) {
        if (checkCanPlay(position)) {
            boolean isOffline = albumFragmentAdapter.redHeartAdapter.getAllItems().get(position).isOffline();

            // Downloaded songs can play without permission to stream. For example, with items [a
            // (offline), b, c (offline)] and c clicked, the filtered list is [a, c] and p becomes
            // 1.
            if (isOffline && !networkManager.canPlayOnline(getActivity())) {
                List<OfflineSong> songs = getOfflineSongsInCurrentAlbum();

                if (songs == null || songs.isEmpty()) {
                    return;
                }

                String sid = albumFragmentAdapter.redHeartAdapter.getAllItems().get(position).sid;
                int p = 0;
                int size = songs.size();

                // Searches the filtered list for the clicked sid. If it is not found, p stays 0
                // and playback starts at the first downloaded song.
                for (int i = 0; i < size; i++) {
                    if (songs.get(i).sid.equals(sid)) {
                        p = i;
                    }
                }

                playAlbum(p, songs);
                return;
            }

            // Connected and permitted: the clicked position is used directly in
            // album.offlineSongs.
            if (networkManager.canPlayOnline(getActivity()) && NetworkManager.isConnected(getActivity())) {
                playAlbum(position, album.offlineSongs);
            } else if (!NetworkManager.isConnected(getActivity())) {
                Toaster.show(getString(R.string.check_net_work));
            } else {
                // Connected but not permitted to stream: playback waits for the user to confirm in
                // the dialog.
                new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), false)
                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                playAlbum(position, album.offlineSongs);
                            }
                        });
            }
        }
    }

    /**
     * Collects the items whose offline flag is 1, a flag set by InitTask when a song's sid is
     * found in the song cache.
     */
    private List<OfflineSong> getOfflineSongsInCurrentAlbum() {
        List<OfflineSong> songs = new ArrayList<OfflineSong>();
        List<OfflineSong> allSongs = albumFragmentAdapter.redHeartAdapter.getAllItems();

        for (OfflineSong song : allSongs) {
            if (song.offline == 1) {
                songs.add(song);
            }
        }

        return songs;
    }

    /**
     * Check whether this song can be played.
     *
     * @return true if which can be played, otherwise false.
     */
    private boolean checkCanPlay(final int position) {
        // The position indexes redHeartAdapter's items. Any status other than 1 or 2, including 0,
        // counts as playable.
        OfflineSong song = albumFragmentAdapter.redHeartAdapter.getAllItems().get(position);
        int status = song.status;

        if (status == 1) {
            // not permitted to play
            return false;
        }

        if (status == 2) {
            // not permitted to play
            return false;
        }

        return true;
    }

    private void playAlbum(final int position, final List<OfflineSong> songs) {
        if (songs == null || songs.size() == 0) {
            return;
        }
    }

    /**
     * Requires a loaded album and an active connection. When online use is not permitted,
     * downloadAlbum runs only after the user accepts the dialog shown with the true flag.
     */
    private void onOfflineButtonClicked() {
        if (album == null) {
            return;
        }

        if (!NetworkManager.isConnected(getActivity())) {
            Toaster.show(getString(R.string.check_net_work));
            return;
        }

        if (!networkManager.canPlayOnline(getActivity())) {
            new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), true)
                    .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                        @Override
                        public void onOkClicked() {
                            downloadAlbum(album);
                        }
                    });
        } else {
            downloadAlbum(album);
        }
    }

    /**
     * Applies guards in this order: an activity exists; the raw songList has a status-0 song; the
     * album is not already cached while the manager is busy (that case returns silently); some
     * adapter item has status 0; a cached album is not already fully downloaded; there is free
     * space. Only then is the album queued.
     */
    private void downloadAlbum(final Album album) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (!hasAvailableSong(album)) {
            Toaster.showShort(getActivity(),
                    getString(R.string.toast_album_no_offline_songs_available));
            return;
        }

        // album.id must be numeric, because it is parsed to an int for the cache lookup.
        if (AlbumCacheHelper.isExist(Integer.parseInt(album.id)) && downloaderManagerNew.isDownloading()) {
            return;
        }

        if (isNoSongCanOffline()) {
            Toaster.show(getString(R.string.toast_no_song_can_offline));
            return;
        }

        // A cached album counts as complete if every playable song either reports isOffline() or
        // has offline set to 1.
        if (AlbumCacheHelper.isExist(Integer.parseInt(album.id)) && (isAllSongsDownloaded(album) || isAllOffline())) {
            Toaster.show(getString(R.string.toast_album_songs_has_downloaded));
            return;
        }

        if (!OfflineUtils.hasFreeSpace(activity)) {
            Toaster.showShort(activity, R.string.error_download_no_free_space);
            return;
        }

        // On mobile data the toast is only a warning and the download still proceeds.
        if (NetworkManager.isMobileConnected(getActivity())) {
            Toaster.show(getString(R.string.using_mobile_network_download));
        }

        Toaster.show(getString(R.string.toast_album_start_download, album.title));
        downloaderManagerNew.addAlbumToDownloadTask(album);
    }

    /**
     * Returns true when no adapter item has status 0, which includes an empty list.
     */
    private boolean isNoSongCanOffline() {
        boolean isNoSongCanOffline = true;

        for (OfflineSong song : albumFragmentAdapter.redHeartAdapter.getAllItems()) {
            if (song.status == 0) {
                isNoSongCanOffline = false;
                break;
            }
        }

        return isNoSongCanOffline;
    }

    private boolean isAllOffline() {
        return isAllOffline(albumFragmentAdapter.redHeartAdapter.getAllItems());
    }

    /**
     * True when every status-0 song has offline == 1; songs with any other status are ignored. For
     * example, statuses and flags [(0,1), (2,0)] give true, while [(0,0)] gives false. An empty
     * list also gives true.
     */
    private boolean isAllOffline(List<OfflineSong> songs) {
        boolean isAllOffline = true;
        int size = songs.size();

        for (int i = 0; i < size; i++) {
            OfflineSong song = songs.get(i);

            if (song.status == 0
                    && song.offline != 1) {
                isAllOffline = false;
                break;
            }
        }

        return isAllOffline;
    }

    /**
     * Checks the raw songList from the API rather than the merged offline list. A null or empty
     * list gives false.
     */
    private boolean hasAvailableSong(Album album) {
        boolean hasAvailableSong = false;
        List<Songs.Song> songs = album.songList;
        if (songs != null && !songs.isEmpty()) {
            for (Songs.Song song : songs) {
                if (song.status == 0) {
                    hasAvailableSong = true;
                    break;
                }
            }
        }
        return hasAvailableSong;
    }

    /**
     * Check whether all available songs in this album are downloaded.
     *
     * @return true if all available songs in this album are downloaded, otherwise false.
     */
    private boolean isAllSongsDownloaded(Album album) {
        boolean isAllSongsDownloaded = true;
        List<OfflineSong> songs = album.offlineSongs;

        if (songs != null) {
            for (Songs.Song song : songs) {
                if (!song.isOffline() && song.status == 0) {
                    isAllSongsDownloaded = false;
                    break;
                }
            }
        }

        return isAllSongsDownloaded;
    }

    /**
     * A null or empty singer list shows a toast instead of opening an artist.
     */
    private void seeArtistDetail() {
        if (album == null) {
            return;
        }

        final List<Singer> artists = album.singers;

        if (artists != null && !artists.isEmpty()) {
            StaticsUtils.recordEvent(getActivity(), "AlbumPageEnteredArtistPage");
            chooseArtist(artists);
        } else {
            Toaster.show(getString(R.string.toast_artist_info_empty));
        }
    }

    private void chooseArtist(final List<Singer> artists) {
        // A single artist is opened directly. With more than one, a chooser dialog lists them, and
        // the chosen position indexes the same singer list.
        if (artists.size() == 1) {
            seeArtist(0, artists);
        } else {
            final ArtistChooseDialog chooseDialog = new ArtistChooseDialog(getActivity(),
                    Converter.convertSingerToSimilarArtists(artists));
            chooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, artists);
                    chooseDialog.dismiss();
                }
            });
            chooseDialog.show();
        }
    }

    /**
     * Null artists and null or empty ids are ignored; an id of "0" shows a toast.
     */
    private void seeArtist(int position, final List<Singer> artists) {
        Singer artist = artists.get(position);

        if (artist != null) {
            String artistId = artist.id;

            if (artistId != null && !artistId.isEmpty()) {
                if (artistId.equals("0")) {
                    Toaster.show(getString(R.string.toast_artist_info_no_exist));
                }
            }
        }
    }

    /**
     * Builds share data from the loaded album. Integer.valueOf(album.id) throws
     * NumberFormatException if the id is not numeric.
     */
    private void onShareButtonButtonClicked() {
        if (album == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity != null) {
            ShareData shareData = new ShareData();

            shareData.playListId = Integer.valueOf(album.id);
            shareData.albumId = album.getRealId();
            shareData.albumTitle = album.title;
            shareData.playListCover = album.picture;
            shareData.threeSongInSongList = "";
            final List<Songs.Song> songList = album.songList;

            if (songList != null && !songList.isEmpty()) {
                // Adds at most the first three titles as numbered lines. For example, five songs
                // X, Y, Z, W, V give "1.X\n2.Y\n3.Z\n".
                for (int i = 0, size = songList.size(); i < size && i <= 2; i++) {
                    shareData.threeSongInSongList += (i + 1) + "." + songList.get(i).title + "\n";
                }
            }

            new ShareDialog(activity, shareData, 5).show();
        }
    }

    /**
     * On the first call, inflates the detail stub from the activity's view tree, fills in title,
     * type, company and intro (hiding empty rows), wires every close path, and fades the panel in.
     * Later calls only fade it in again if it is hidden, so the texts stay as they were first
     * filled.
     */
    private void seeDetail() {
        if (album == null) {
            return;
        }

        if (viewStubAlbumDetail == null) {
            viewStubAlbumDetail = ((ViewStub) getActivity().findViewById(R.id.viewStubAlbumDetail)).inflate();

            final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());

            ScrollView svContainer = (ScrollView) viewStubAlbumDetail.findViewById(R.id.svContainer);
            View vg = svContainer.getChildAt(0);
            // Returning true consumes every touch on the content so that the gesture detector sees
            // the whole event stream; a confirmed single tap hides the panel.
            vg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);

                    return true;
                }
            });

            viewStubAlbumDetail.findViewById(R.id.llHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStubAlbumDetail.setVisibility(View.GONE);
                }
            });

            ImageView ivClose = (ImageView) viewStubAlbumDetail.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStubAlbumDetail.setVisibility(View.GONE);
                }
            });

            TextView tvTitle = (TextView) viewStubAlbumDetail.findViewById(R.id.tvTitle);
            String title = album.title;

            if (title != null && !title.isEmpty()) {
                tvTitle.setText(title);
            }

            LinearLayout llAlbumType = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumType);
            TextView tvAlbumType = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumType);
            String releaseType = album.releaseType;

            if (releaseType != null && !releaseType.isEmpty()) {
                tvAlbumType.setText(releaseType);
            } else {
                llAlbumType.setVisibility(View.GONE);
            }

            LinearLayout llAlbumCompany = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumCompany);
            TextView tvAlbumCompany = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumCompany);
            String publisher = album.publisher;

            if (publisher != null && !publisher.isEmpty()) {
                tvAlbumCompany.setText(publisher);
            } else {
                llAlbumCompany.setVisibility(View.GONE);
            }

            LinearLayout llAlbumIntro = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumIntro);
            TextView tvAlbumIntro = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumIntro);
            String intro = album.intro;

            if (intro != null && !intro.isEmpty()) {
                tvAlbumIntro.setText(intro);
            } else {
                llAlbumIntro.setVisibility(View.GONE);
            }

            showWithAlphaAnimation();
        }

        // Right after the first inflation the panel is already VISIBLE, so this second fade runs
        // only on later calls when the panel was hidden.
        if (viewStubAlbumDetail.getVisibility() != View.VISIBLE) {
            showWithAlphaAnimation();
        }
    }

    /**
     * Uses onSingleTapConfirmed rather than onSingleTapUp, so a tap that turns out to be part of a
     * double tap does not close the panel.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            viewStubAlbumDetail.setVisibility(View.GONE);

            return false;
        }
    }

    /**
     * Requests the opposite of the current collected state. For example, collected false starts a
     * task with collect = true. A pending request is cancelled first, and albums without a real id
     * are skipped.
     */
    private void startCollectOperationTask() {
        if (album == null || album.getRealId() == null || album.getRealId().isEmpty()) {
            return;
        }

        if (collectOperationTask != null) {
            collectOperationTask.cancel(true);
            collectOperationTask = null;
        }

        collectOperationTask = new CollectOperationTask(album.getRealId(), !album.collected);
        collectOperationTask.execute();
    }

    private void showWithAlphaAnimation() {
        // A 300 ms fade from transparent to opaque with deceleration. It is attached with
        // setAnimation and takes effect as the view becomes visible.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anim);
        viewStubAlbumDetail.setAnimation(set);
        viewStubAlbumDetail.setVisibility(View.VISIBLE);
    }

    /**
     * call fetches the album by the given id. The progress bar is shown in onPreExecute and hidden
     * in onFinally whether the fetch succeeds or fails. On success the album goes to InitTask,
     * which publishes it; errors go to ErrorHandler.
     */
    private class GetDataTask extends SafeAsyncTask<Album> {
        private String albumId;

        public GetDataTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Album call() throws Exception {
            Album album = getAlbumInfo();

            return album;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Album album) throws Exception {
            startInitTask(album);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            pbLoading.setVisibility(View.GONE);
        }

        private Album getAlbumInfo() throws ApiError, IOException {
            Album album = FMApp.getFMApp().getFmApi().getAlbumInfo(albumId);

            return album;
        }
    }

    /**
     * Merges downloaded-song state into a freshly fetched or reused album. call returns cached
     * songs for the album's ids, or null when songList is null or empty; onSuccess applies them.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        private Album album;

        public InitTask(Album album) {
            this.album = album;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public List<OfflineSong> call() throws Exception {
            List<OfflineSong> offlineSongs = null;

            if (album != null && album.songList != null && !album.songList.isEmpty()) {
                offlineSongs = SongCacheHelper.getOfflineSongsById(album.getIdList());
            }

            return offlineSongs;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(List<OfflineSong> cachedSongs) throws Exception {
            // Rebuilds offlineSongs from songList each time, so flags from an earlier merge are
            // replaced by those found in this lookup.
            album.offlineSongs = Converter.convertSongListToOfflineSongList(album.songList);

            // Marks each list song whose sid matches a cached song, stopping at the first match.
            // For example, songs [s1, s2, s3] with cached [s2] leave only s2 with offline = 1.
            if (cachedSongs != null && !cachedSongs.isEmpty()) {
                for (OfflineSong song : cachedSongs) {
                    for (OfflineSong s : album.offlineSongs) {
                        if (s.sid.equals(song.sid)) {
                            s.offline = 1;
                            break;
                        }
                    }
                }
            }

            // This is where the fragment's album field is set; the task's own album field shadows
            // it until this point.
            AlbumFragment.this.album = album;
            iniData(album);
        }
    }

    /**
     * Slides the blur view up with the header and shows the toolbar title once the header row has
     * scrolled off.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // i is how far the header's top has moved above the list top. For example, with
            // headViewHeight 600 and header top -200, the blur Y becomes -200. With top -800, i is
            // beyond the limit and Y is clamped to -600; a positive top also falls into the clamp.
            int i = -headerView.getTop();

            if (i >= 0 && i <= headViewHeight) {
                blurView.setY(-i);
            } else {
                blurView.setY(-headViewHeight);
            }

            int v = tvTitle.getVisibility();

            // Item 0 is the header row, so the title appears only after the header is no longer
            // the first visible item.
            if (firstVisibleItem == 0) {
                if (v == View.VISIBLE) {
                    tvTitle.setVisibility(View.GONE);
                }
            } else {
                if (v == View.GONE) {
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * call sends a collect or uncollect request for the id given. onSuccess applies the requested
     * state to the fragment's current album and redraws the collect button.
     */
    private class CollectOperationTask extends SafeAsyncTask<Void> {
        private String albumId;
        private boolean collect;

        public CollectOperationTask(String albumId, boolean collect) {
            this.albumId = albumId;
            this.collect = collect;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public Void call() throws Exception {
            collectOrUnCollect();

            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            if (album != null) {
                // Stores the requested state rather than re-reading it from the server.
                album.collected = collect;

                // A present collectCount must parse as an int. For example, "10" becomes "11"
                // after collecting and "9" after uncollecting. An absent count stays absent.
                if (album.collectCount != null) {
                    int count = Integer.parseInt(album.collectCount);

                    album.collectCount = String.valueOf(album.collected ? count + 1 : count - 1);
                }
                updateCollectButton(album);
                StaticsUtils.recordEvent(getActivity(), album.collected
                        ? "AlbumPageCollect" : "AlbumPageUncollect");
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        private void collectOrUnCollect() throws ApiError, IOException {
            if (collect) {
                FMApp.getFMApp().getFmApi().collectAlbum(albumId);
            } else {
                FMApp.getFMApp().getFmApi().unCollectAlbum(albumId);
            }
        }
    }

    /**
     * Changes reported by the download manager are ignored here. Finished downloads are handled
     * instead through the bus event in onEventMainThread.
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
     * On every track change the play indicator moves and the like flag of the current track is
     * refreshed.
     */
    @Override
    public void updateMeta(String currentSid, String nextSid, String previousSid, boolean isLike, boolean endOfList) {
        updatePlayIndicator();
        changeRedHeart(currentSid, isLike);
    }

    /**
     * Sets like to 1 or 0 on the first item whose sid matches and redraws only the inner song
     * adapter. Null or empty sids and a missing redHeartAdapter are ignored.
     */
    public void changeRedHeart(String sid, boolean isLike) {
        if (sid == null || sid.isEmpty()) {
            return;
        }

        if (albumFragmentAdapter.redHeartAdapter == null) {
            return;
        }

        List<OfflineSong> songList = albumFragmentAdapter.redHeartAdapter.getAllItems();

        if (songList != null) {
            for (OfflineSong song : songList) {
                if (song.sid.equals(sid)) {
                    song.like = isLike ? 1 : 0;
                    albumFragmentAdapter.redHeartAdapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    @Override
    public void updateChannel(int playbackListType, int playListId, String channelTitle) {

    }

    /**
     * Redraws song rows and the cover button when the play or pause state changes.
     */
    @Override
    public void updateState(boolean isPlaying) {
        if (albumFragmentAdapter != null) {
            albumFragmentAdapter.redHeartAdapter.notifyDataSetChanged();
        }

        updatePlayingState();
    }

    /**
     * Connecting to or disconnecting from the service can change isCurrentPlaying, so both the
     * indicator and the button are recomputed.
     */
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
     * The pause image appears only when this album is the current playlist and the service is
     * playing; every other case shows the play image.
     */
    private void updatePlayingState() {
        if (isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                ivPlay.setImageResource(R.drawable.btn_songlist_cover_pause);
            } else {
                ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
            }
        } else {
            ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
        }
    }

    /**
     * getPlayIndicatorIndex returns a list position that includes the header offset; subtracting 1
     * turns it back into an item index for one header. For example, a track at item 2 gives 3 and
     * then setCheckedItem(2). A missing track gives -1, which is clamped to 0 and becomes -1, the
     * same as nothing checked.
     */
    private void updatePlayIndicator() {
        if (isCurrentPlaying()) {
            String sid = ServiceUtils.getTrackId();
            int index = getPlayIndicatorIndex(sid);

            index = index < 0 ? 0 : index;
            albumFragmentAdapter.redHeartAdapter.setCheckedItem(index - 1);
        } else {
            albumFragmentAdapter.redHeartAdapter.setCheckedItem(-1);
        }

        albumFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the matching item's index plus the header count, or -1 when sid is null or not in
     * redHeartAdapter's items.
     */
    private int getPlayIndicatorIndex(String sid) {
        if (sid != null) {
            List<OfflineSong> songs = albumFragmentAdapter.redHeartAdapter.getAllItems();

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

    @Override
    public void onPanelCollapsed() {
        // The overlay button is shown only while the sliding panel is expanded.
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // The listener is set again on each expansion. A tap hides the overlay and asks, through
        // the bus, for the sliding panel to close.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FMBus.BusEvent event) {
        // Handles two bus events: clearing the song list refreshes the indicator, and a finished
        // download re-runs InitTask on the current album so its offline flags are updated.
        switch (event.eventId) {
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                updatePlayIndicator();
                break;

            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                // The bus registration happens in onCreate, before onCreateView builds the
                // adapter, so an early event finds it null and is skipped.
                if (null == albumFragmentAdapter) {
                    break;
                }
                if (album != null) {
                    startInitTask(album);
                }

                break;

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and the download manager and cancels all three tasks, so none
        // of their callbacks run after destruction.
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        downloaderManagerNew.removeOnDataUpdateListener(this);

        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }

        if (collectOperationTask != null) {
            collectOperationTask.cancel(true);
            collectOperationTask = null;
        }

        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
    }
}
