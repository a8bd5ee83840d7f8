/*
 * Shows one artist's page: a top header with avatar, name and like button, and a four-tab
 * indicator that switches the ListView between the artist's selected songs, albums, similar
 * artists of a related channel, and an intro card. onCreateView reads "artist_id" from the
 * arguments and starts two independent requests, one for the full artist and one for the album
 * list. The artist result fills the adapters, caches its songs locally and builds the per-tab
 * headers that changeAdapter swaps in and out beneath the top header. Playback callbacks and bus
 * events refresh the playing-row marker and the play/pause icons by comparing the player's list id
 * with the artist's song list id or related channel id. Every running task is held in a field so
 * it can be cancelled before a restart and in onDestroy.
 */
package com.talderex.radio.ui.fragment.artist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.artist.AlbumAndSongList;
import com.talderex.radio.apimodel.artist.Artist;
import com.talderex.radio.apimodel.artist.ArtistIntro;
import com.talderex.radio.apimodel.artist.RelatedChannel;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.component.CustomIndicator;
import com.talderex.radio.component.LayoutFloatingHeader;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.collect.CollectAlbumsAdapter;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.ui.share.ShareDialogFragment;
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

/**
 * Registers with FMBus in onCreate and unregisters in onDestroy, so onEventMainThread only
 * receives bus events between those two calls; the artist field stays null until GetDataTask
 * succeeds, which is why most methods check it first.
 */
@Deprecated
public class ArtistFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {

    /**
     * Built from the runtime class, so log lines carry the fully qualified class name, or a
     * subclass's name if one is used.
     */
    private String TAG = getClass().getName();

    /**
     * Set once in onCreateView from the "artist_id" argument; the like, unlike and intro paths
     * read the argument again rather than this field.
     */
    private String artistId;

    /**
     * These values are stored in currentType and passed to changeAdapter; indicator tab positions
     * 0 to 3 map to them in this order.
     */
    private static final int TYPE_SINGLE_SONG = 0;
    private static final int TYPE_ALBUM = 1;
    private static final int TYPE_FROM_ARTIST = 2;
    private static final int TYPE_ARTIST_INTRO = 3;

    private TextView tvLike;
    private ProgressBar pbLoading;
    private ListView listView;
    private TextView tvTitle;

    /**
     * Each task field holds the latest running request so it can be cancelled when restarted and
     * again in onDestroy.
     */
    private GetDataTask getDataTask;
    private InsertTask insertTask;
    private GetArtistIntroTask getArtistIntroTask;
    private GetArtistAlbumAndSongListTask getArtistAlbumAndSongListTask;
    private LikeArtistTask likeArtistTask;
    private UnLikeArtistTask unLikeArtistTask;
    /**
     * Holds the artist's selected songs; its item positions, not ListView positions, are the
     * indices used by playSong and the playing-row marker.
     */
    private RedHeartAdapter redHeartAdapter;
    private CollectAlbumsAdapter collectAlbumsAdapter;
    private ArtistFragmentSimilarArtistAdapter artistFragmentSimilarArtistAdapter;
    private BlurView blurView;
    /**
     * Natural height of the top header as measured in getHeaderView; the scroll listener never
     * moves blurView further up than this.
     */
    private int headViewHeight;
    /**
     * Visible only while the sliding panel is expanded; see onPanelExpanded and onPanelCollapsed.
     */
    private Button btnLayer;

    private View headerView;
    private ImageView ivAvatar;
    private TextView tvArtistName;
    /**
     * Assigned in GetDataTask.onSuccess before iniData runs, because iniData and the header
     * builders read this field rather than their argument.
     */
    private Artist artist;
    private CustomIndicator customIndicator;
    /**
     * Taken in onCreate so it is already set when the click listeners created in onCreateView and
     * the headers use it.
     */
    private NetworkManager networkManager;

    /**
     * 默认列表显示类型为-> 单曲精选
     */
    private int currentType = TYPE_SINGLE_SONG;

    /**
     * ListView 顶部的HeaderView，根据分类不同显示不同的HeaderView
     * 单曲精选、空专辑提示、相似艺术家、艺术家简介
     */
    private View headerViewSingleSong;
    /**
     * These tab headers are inflated lazily and then kept, so changeAdapter can remove whichever
     * one is attached by passing the same reference.
     */
    private View headerViewEmptyAlbum;
    private View headerViewSimilarArtist;
    private View headerViewArtistIntro;
    /**
     * Set only when the single-song header is built; it stays null until then, which
     * updateSongListPlayingState checks before touching it.
     */
    private ImageView ivPlaySongList;
    /**
     * Set only when the similar-artist header is built; updateChannelPlayingState returns early
     * while it is null.
     */
    private ImageView ivPlayArtistMHz;
    /**
     * Filled only by a non-null GetArtistIntroTask result; while it is null, each visit to the
     * intro tab starts a new fetch.
     */
    private ArtistIntro artistIntro;

    /**
     * Creates the fragment without arguments; the caller must supply a Bundle containing
     * "artist_id" before the view is created, because onCreateView calls getArguments() without a
     * null check.
     */
    public static ArtistFragment newInstance() {
        return new ArtistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so bus events keep arriving
        // while the view is destroyed and recreated.
        networkManager = FMApp.getFMApp().getNetworkManager();
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        rootView.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
        blurView = (BlurView) rootView.findViewById(R.id.blurView);
        // 返回按钮
        RelativeLayout rlBackArrow = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        // 加载等待动画
        pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        TextView tvShare = (TextView) rootView.findViewById(R.id.tvShare);
        btnLayer = (Button) rootView.findViewById(R.id.btnLayer);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setHeaderDividersEnabled(false);
        rlBackArrow.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvShare.setVisibility(View.VISIBLE);

        // ListView HeaderView
        listView.addHeaderView(getHeaderView(), null, false);

        // All three adapters are created once and swapped by changeAdapter, so their contents
        // survive tab switches.
        redHeartAdapter = new RedHeartAdapter(getActivity(), -1, -1, listView);
        collectAlbumsAdapter = new CollectAlbumsAdapter(getActivity());
        artistFragmentSimilarArtistAdapter = new ArtistFragmentSimilarArtistAdapter(getActivity());
        // 底部为播放界面产生一定空间
        SpaceFooterHelper.setFooter(listView);
        // 设置列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so the header count is subtracted to get
                // the adapter index. For example, with the top header and the single-song header
                // attached (two headers), tapping position 2 plays song 0, and tapping a header
                // gives a negative index that playSong ignores.
                if (currentType == TYPE_SINGLE_SONG) {
                    playSong(position - listView.getHeaderViewsCount());
                } else if (currentType == TYPE_ALBUM) {
                    // Negative indices are clamped to 0 and indices past the end return, so a bad
                    // position never throws; the stats event is recorded only when the album has
                    // both a non-empty id and a non-empty ssid.
                    List<AlbumItem> albumItems = collectAlbumsAdapter.getAllItems();
                    int relativePosition = position - listView.getHeaderViewsCount();
                    if (relativePosition < 0) relativePosition = 0;
                    if (albumItems == null || relativePosition >= albumItems.size()) return;
                    AlbumItem albumItem = albumItems.get(relativePosition);
                    if (albumItem == null) return;
                    String albumId = albumItem.id;
                    String albumSId = albumItem.ssid;
                    if (albumId != null && albumSId != null && !albumId.isEmpty() && !albumSId.isEmpty()) {
                        StaticsUtils.recordEvent(getActivity(), "ArtistPageEnteredAlbumPage");
                    }
                } else if (currentType == TYPE_FROM_ARTIST) {
                    // A tap above the first similar artist returns before the stats event is
                    // recorded; a null item or an empty artist id stops the handler after
                    // recording it.
                    int relativePosition = position - listView.getHeaderViewsCount();
                    if (relativePosition < 0) return;
                    StaticsUtils.recordEvent(getActivity(), "ArtistPageSelectSimilarArtist");
                    SimilarArtists similarArtist = artistFragmentSimilarArtistAdapter.getItem(position - listView.getHeaderViewsCount());
                    if (similarArtist == null) return;
                    String artistId = similarArtist.getId();
                    if (TextUtils.isEmpty(artistId)) return;
                }
            }
        });
        listView.setOnScrollListener(mOnScrollListener);
        // Read without a null check on getArguments(); see newInstance for the precondition.
        artistId = getArguments().getString("artist_id");
        LogUtils.e(TAG, "artistId:" + artistId);
        // With no id the page keeps only its top header, and neither request is started.
        if (artistId == null || artistId.isEmpty()) {
            LogUtils.e(TAG, "artistId is EMPTY!");
        } else {
            // The two requests run independently and may finish in either order; the album adapter
            // fills whenever its task succeeds, whether or not the artist has loaded yet.
            getData(artistId);
            startGetArtistAlbumAndSongListTask(artistId);
        }
        return rootView;
    }

    @Override
    public void updateMeta(String sid, String title, String artist, boolean isLiked, boolean isFM) {
        updateRedHeart(sid, isLiked);
        updatePlayIndicator();
        updatePlayingState();
    }

    @Override
    public void updateChannel(int playbackListType, int playListId, String channelName) {
        updatePlayIndicator();
        updatePlayingState();
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (redHeartAdapter != null) {
            redHeartAdapter.notifyDataSetChanged();
        }
        updatePlayIndicator();
        updatePlayingState();
    }

    /**
     * 乐观更新歌曲的喜欢状态
     *
     * @param sid     ID
     * @param isLiked 喜欢状态
     */
    private void updateRedHeart(String sid, boolean isLiked) {
        if (sid == null || sid.isEmpty()) {
            return;
        }
        // 乐观更新歌曲的喜欢状态
        if (artist == null || artist.getSonglist() == null || artist.getSonglist().songs == null) {
            return;
        }
        List<OfflineSong> songs = artist.getSonglist().songs;
        int count = songs.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(songs.get(i).sid, sid)) {
                songs.get(i).like = isLiked ? 1 : 0;
                break;
            }
        }
        redHeartAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the marker first; if the current track is not in the list, getPlayIndicatorIndex
     * returns -1 and nothing stays marked.
     */
    private void updatePlayIndicator() {
        redHeartAdapter.setCheckedItem(-1);
        int index = getPlayIndicatorIndex(ServiceUtils.getTrackId());
        redHeartAdapter.setCheckedItem(index);
    }

    /**
     * 返回播放歌曲标记的index
     *
     * @param sid 歌曲id
     * @return 播放歌曲标记的index
     */
    private int getPlayIndicatorIndex(String sid) {
        if (!TextUtils.isEmpty(sid)) {
            List<OfflineSong> songs = redHeartAdapter.getAllItems();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    if (TextUtils.equals(sid, songs.get(i).sid)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 试听歌曲
     *
     * @param position 位置
     */
    private void playSong(int position) {
        if (position < 0) {
            return;
        }
        StaticsUtils.recordEvent(getActivity(), "ArtistPageSonglistPlayed");
        Songs.Song song = (Songs.Song) redHeartAdapter.getItem(position);
        if (song == null) {
            return;
        }
        // This flag reflects only the tapped song, but it is passed as the offline-only flag for
        // the whole list given to playProgramme.
        boolean isOffline = song.isOffline();
        if (!song.isOffline()) {
            if (!networkManager.canPlayOnline(getActivity())) {
                NetworkOpenTipDialog netDial = new NetworkOpenTipDialog();
                netDial.showOpenMobileNetDialog(getActivity(), false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                    @Override
                    public void onOkClicked() {
                        playSong(position);
                    }
                });
            } else {
                // 正常播放
                playProgramme(redHeartAdapter.getAllItems(), position, isOffline, false);
            }
        } else {
            // Both conditions must hold for playback to be limited to cached songs; with Wi-Fi on,
            // or with mobile play allowed, the full list plays even when the tapped song is
            // offline.
            if ((!NetworkManager.isWifiConnected(getActivity()) &&
                    !networkManager.getPlayOnMobile())) {
                List<OfflineSong> offlineSongs = getOfflineSongs(redHeartAdapter.getAllItems());
                if (offlineSongs == null || offlineSongs.isEmpty()) {
                    return;
                }
                // 只能播放离线歌曲，点选列表可以播放的时候再播放
                // 当用户点击某一首离线歌曲的时候才播放这首歌曲
                String sid = redHeartAdapter.getItem(position).sid;
                int index = 0;
                int count = offlineSongs.size();
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(offlineSongs.get(i).sid, sid)) {
                        index = i;
                        break;
                    }
                }
                playProgramme(offlineSongs, index, isOffline, false);
            } else {
                // 正常播放
                playProgramme(redHeartAdapter.getAllItems(), position, isOffline, false);
            }
        }
    }

    /**
     * 从当前ListView中获取已下载的歌曲
     *
     * @param songs ListView中原始的歌曲数据
     * @return 已下载的歌曲集合
     */
    private List<OfflineSong> getOfflineSongs(List<OfflineSong> songs) {
        if (songs == null || songs.isEmpty()) return null;
        List<String> songIds = new ArrayList<>();
        for (OfflineSong song : songs) {
            songIds.add(song.sid);
        }
        // 将歌曲转为离线歌曲,直接从数据库中获取
        return SongCacheHelper.getOfflineSongsById(songIds);
    }

    /**
     * 标准播放流程
     *
     * @param index          开始播放位置
     * @param isOfflineOnly  播放离线歌曲状态
     * @param isReverseOrder 播放方案
     */
    private void playProgramme(List<OfflineSong> offlineSongs, int index, boolean isOfflineOnly, boolean isReverseOrder) {
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            Toaster.show("歌单播放列表为空");
            return;
        }
        if (NetworkManager.isMobileConnected(getActivity()) && !isOfflineOnly) {
            Toaster.show(getString(R.string.using_mobile_network));
        }
        // 转换为播放用的歌曲列表
        List<Songs.Song> songs = Converter.convertOfflineSongListToSongList(offlineSongs);
        for (Songs.Song song1 : songs) {
            LogUtils.e(TAG, "islike:" + song1.isLike() + " offline:" + song1.offline + " status:" + song1.status + " title:" + song1.title + "singers:" + song1.singers);
        }
        // 切换列表
        FMApp.getFMApp().getPlaybackListManager().switchToOnLineProgramme(
                MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, songs, index, System
                .currentTimeMillis(), getSimpleProgramme(), activityListener);
        SharePreferenceForSongListPlayOrder.setOrder((isReverseOrder) ? 1 : 0);
    }

    /**
     * 为播放列表提供列表信息
     *
     * @return 播放列表类
     */
    private SimpleProgramme getSimpleProgramme() {
        SimpleProgramme programme = null;
        if (artist != null && artist.getSonglist() != null) {
            programme = artist.getSonglist();
        }
        return programme;
    }

    /**
     * Appends the artist's songs and similar artists to their adapters, marks the cached songs as
     * offline, then refreshes the marker and icons. It adds without clearing, and onCreateView
     * starts GetDataTask only once, so each view fills the adapters once.
     */
    private void iniAdapter(Artist artist) {
        if (artist == null) {
            return;
        }
        // 添加新的歌曲
        Programme newSongList = artist.getSonglist();
        if (newSongList != null && newSongList.songs != null) {
            redHeartAdapter.addAll(newSongList.songs);
            // 初始化离线状态
            iniOfflineState(newSongList.songs);
        }
        // 相关电台
        RelatedChannel relatedChannel = artist.getRelatedChannel();
        if (relatedChannel != null) {
            List<SimilarArtists> similarArtists = relatedChannel.getSimilarArtists();
            if (similarArtists != null) {
                artistFragmentSimilarArtistAdapter.addAll(similarArtists);
            }
        }
        updatePlayIndicator();
        updatePlayingState();
    }

    /**
     * For each cached song, sets offline to 1 on the first list song with the same sid. Flags are
     * only ever raised here, never cleared, and the nested loop costs cached × list comparisons.
     */
    private void iniOfflineState(List<OfflineSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        List<OfflineSong> offlineSongs = getOfflineSongs(songs);
        if (offlineSongs == null) {
            return;
        }
        // 更新数据
        for (OfflineSong song1 : offlineSongs) {
            for (OfflineSong song2 : songs) {
                if (TextUtils.equals(song2.sid, song1.sid)) {
                    song2.offline = 1;
                    break;
                }
            }
        }
        // 刷新列表
        redHeartAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the top header and keeps references to its avatar, name, like button and indicator.
     * Measuring with UNSPECIFIED in both directions gives the header's natural height before
     * layout, which the scroll listener needs from the first scroll event.
     */
    protected View getHeaderView() {
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.list_header_artist, null, false);
        ivAvatar = (ImageView) headerView.findViewById(R.id.ivAvatar);
        tvArtistName = (TextView) headerView.findViewById(R.id.tvArtistName);
        tvLike = (TextView) headerView.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(this);
        customIndicator = (CustomIndicator) headerView.findViewById(R.id.customIndicator);
        // 为了得到View大小所进行的预估调整
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        headerView.measure(w, h);
        headViewHeight = headerView.getMeasuredHeight();
        return headerView;
    }

    /**
     * 单曲精选列表
     */
    private View getHeaderViewSingleSong() {
        if (headerViewSingleSong == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            headerViewSingleSong = inflater.inflate(R.layout.list_header_artist_single_song, null, false);

            RelativeLayout rlLayout = (RelativeLayout) headerViewSingleSong.findViewById(R.id.rlLayout);
            rlLayout.setBackgroundColor(Color.TRANSPARENT);

            LayoutFloatingHeader layoutFloatingHeader = (LayoutFloatingHeader)
                    headerViewSingleSong.findViewById(R.id.layoutFloatingHeader);
            layoutFloatingHeader.hideBottomLine();
            ivPlaySongList = (ImageView) headerViewSingleSong.findViewById(R.id.ivPlay);
            TextView tvTitle = (TextView) headerViewSingleSong.findViewById(R.id.tvTitle);
            if (artist != null) {
                tvTitle.setText("全部精选歌曲");
                tvTitle.setCompoundDrawables(null, null, null, null);
                Programme songList = artist.getSonglist();
                int tipCount = 0;
                // 有歌单
                if (songList != null && songList.songs != null && !songList.songs.isEmpty()) {
                    tipCount = songList.songs.size();
                    layoutFloatingHeader.setOperateButtonColor(1);
                    layoutFloatingHeader.setOperateButtonText("查看该歌单");
                    ivPlaySongList.setImageResource(R.drawable.ic_mine_play_small);
                    tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.newL_text_color));
                    layoutFloatingHeader.setOnOperationButtonClickListener(new LayoutFloatingHeader.OnOperationButtonClickListener() {
                        @Override
                        public void onClick() {
                            // Copies the displayed fields from the song list into a new
                            // SimpleProgramme with type 1, and opens the programme page with -1 as
                            // the last argument.
                            if (artist != null && artist.getSonglist() != null) {
                                Programme programme = artist.getSonglist();
                                SimpleProgramme simpleProgramme = new SimpleProgramme();
                                simpleProgramme.id = programme.id;
                                simpleProgramme.title = programme.title;
                                simpleProgramme.songsCount = programme.songsCount;
                                simpleProgramme.cover = programme.cover;
                                simpleProgramme.type = 1;
                                simpleProgramme.isCollected = programme.isCollected;
                                simpleProgramme.creator = programme.creator;
                                UIUtils.startProgrammeInfo(getActivity(), false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, simpleProgramme, -1);
                            }
                        }
                    });
                    ivPlaySongList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If this song list is already the current playback list, the icon
                            // only toggles pause and play; otherwise a start position has to be
                            // chosen.
                            if (isCurrentSongListPlaying()) {
                                if (ServiceUtils.isPlaying()) {
                                    ServiceUtils.pause();
                                } else {
                                    ServiceUtils.play();
                                }
                            } else {
                                // 判断列表中是否有已下载
                                int index = 0;
                                boolean canPlayOnline = networkManager.canPlayOnline(getActivity());
                                // When online play is allowed, playback starts at index 0;
                                // playSong may still drop to the cached-only path if song 0 is
                                // downloaded and Wi-Fi is off.
                                if (canPlayOnline) {
                                    playSong(0);
                                } else {
                                    // Without online play, the first cached song's position in the
                                    // full list is used. For example, if the first cached sid sits
                                    // at list index 4, playback starts at 4. With nothing cached,
                                    // having no connection shows a toast, and being connected with
                                    // mobile play off shows the mobile-network dialog.
                                    List<OfflineSong> offlineSongs = getOfflineSongs(redHeartAdapter.getAllItems());
                                    if (offlineSongs == null || offlineSongs.isEmpty()) {
                                        if (!NetworkManager.isConnected(getActivity())) {
                                            Toaster.show(getResources().getString(R.string.error_no_net));
                                            return;
                                        } else {
                                            if (!networkManager.getPlayOnMobile()) {
                                                NetworkOpenTipDialog netDial = new NetworkOpenTipDialog();
                                                netDial.showOpenMobileNetDialog(getActivity(), false)
                                                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                                            @Override
                                                            public void onOkClicked() {
                                                                playSong(0);
                                                            }
                                                        });
                                            }
                                        }
                                    } else {
                                        List<OfflineSong> listItems = redHeartAdapter.getAllItems();
                                        int count = listItems.size();
                                        String sid = offlineSongs.get(0).sid;
                                        for (int i = 0; i < count; i++) {
                                            if (TextUtils.equals(listItems.get(i).sid, sid)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        playSong(index);
                                    }
                                }

                            }
                        }
                    });
                } else {
                    ivPlaySongList.setImageResource(R.drawable.ic_mine_play_small_gray);
                    tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.newM_text_color));
                }
                layoutFloatingHeader.setTipText(tipCount + "首精选歌曲");
            }
        }
        return headerViewSingleSong;
    }

    /**
     * 相似艺术家列表
     */
    private View getHeaderViewSimilarArtist() {
        if (headerViewSimilarArtist == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            headerViewSimilarArtist = inflater.inflate(R.layout.list_header_artist_similar_artist, null, false);
            RelativeLayout rlLayout = (RelativeLayout) headerViewSimilarArtist.findViewById(R.id.rlLayout);
            rlLayout.setBackgroundColor(Color.TRANSPARENT);
            ivPlayArtistMHz = (ImageView) headerViewSimilarArtist.findViewById(R.id.ivPlay);
            TextView tvTitle = (TextView) headerViewSimilarArtist.findViewById(R.id.tvTitle);
            TextView tvTip = (TextView) headerViewSimilarArtist.findViewById(R.id.tvSimilarArtistTip);
            // 默认为不可播放的状态
            ivPlayArtistMHz.setImageResource(R.drawable.ic_mine_play_small_gray);
            tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.newM_text_color));
            tvTip.setText("暂无相似艺术家");
            if (artist != null) {
                RelatedChannel relatedChannel = artist.getRelatedChannel();
                if (relatedChannel != null) {
                    tvTitle.setText(relatedChannel.getName());
                    List<SimilarArtists> similarArtists = relatedChannel.getSimilarArtists();
                    // 拥有相似艺术家
                    if (similarArtists != null && !similarArtists.isEmpty()) {
                        ivPlayArtistMHz.setImageResource(R.drawable.ic_mine_play_small);
                        tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.newL_text_color));
                        tvTip.setText("相似艺术家");
                        ivPlayArtistMHz.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles pause and play when the related channel is already
                                // playing. Otherwise, when neither Wi-Fi nor online play is
                                // available, a mobile connection shows the dialog, whose OK starts
                                // the channel, and no connection shows a toast. Any other case
                                // starts the channel directly. The icons are refreshed at the end
                                // either way.
                                if (isCurrentChannelPlaying()) {
                                    if (ServiceUtils.isPlaying()) {
                                        ServiceUtils.pause();
                                    } else {
                                        ServiceUtils.play();
                                    }
                                } else {
                                    NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
                                    // 任意一个条件产生的时候不提示
                                    if (!NetworkManager.isWifiConnected(getActivity()) &&
                                            !networkManager.canPlayOnline(getActivity())) {
                                        if (NetworkManager.isMobileConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
                                            NetworkOpenTipDialog netDial = new NetworkOpenTipDialog();
                                            netDial.showOpenMobileNetDialog(getActivity(), false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                                @Override
                                                public void onOkClicked() {
                                                    playMHz();
                                                }
                                            });
                                        } else if (!NetworkManager.isConnected(getActivity())) {
                                            Toaster.show(getString(R.string.check_net_work));
                                        }
                                    } else {
                                        playMHz();
                                    }
                                }
                                updatePlayingState();
                            }
                        });
                    }
                }
            }
        }
        return headerViewSimilarArtist;
    }

    /**
     * 艺术家简介
     */
    private View getHeaderViewArtistIntro() {
        if (headerViewArtistIntro == null) {
            headerViewArtistIntro = getActivity().getLayoutInflater().inflate(R.layout.list_header_artist_intro, null, false);
        }
        // 已有数据时直接刷新，否则联网加载
        if (artistIntro != null) {
            updateArtistIntroRelatedComponent();
        } else {
            String artistId = getArguments().getString("artist_id");
            LogUtils.e(TAG, "artistId:" + artistId);
            if (artistId != null && !artistId.isEmpty()) {
                startGetArtistIntroTask(artistId);
            }
        }
        return headerViewArtistIntro;
    }

    /**
     * Fills the intro card from artistIntro. Genres are joined with "、", so ["Rock", "Pop"]
     * becomes "Rock、Pop". An empty genre list hides the style row, and empty text hides the detail
     * card. The empty-state tip shows only when both the genres and the text are empty.
     */
    private void updateArtistIntroRelatedComponent() {
        if (artistIntro != null) {
            TextView tvStyle = (TextView) headerViewArtistIntro.findViewById(R.id.tvArtistStyle);
            TextView tvArtistDetail = (TextView) headerViewArtistIntro.findViewById(R.id.tvArtistDetail);
            TextView tvArtistSeeAll = (TextView) headerViewArtistIntro.findViewById(R.id.tvArtistSeeAll);
            TextView tvArtistSeeAgreement = (TextView) headerViewArtistIntro.findViewById(R.id.tvArtistSeeAgreement);
            List<String> genres = artistIntro.getGenre();
            String genre = "";
            if (genres != null && !genres.isEmpty()) {
                genre = TextUtils.join("、", genres);
            }
            // 流派标签
            if (!genre.isEmpty()) {
                tvStyle.setText(genre);
            } else {
                headerViewArtistIntro.findViewById(R.id.llArtistStyle).setVisibility(View.GONE);
            }
            // 信息卡
            String text = artistIntro.getText();
            if (text == null || text.isEmpty()) {
                headerViewArtistIntro.findViewById(R.id.llArtistDetail).setVisibility(View.GONE);
            } else {
                tvArtistDetail.setText(text);
                final String wikiUrl = artistIntro.getWikiUrl();
                // 了解Ta
                if (wikiUrl == null || wikiUrl.isEmpty()) {
                    headerViewArtistIntro.findViewById(R.id.rlArtistSeeAll).setVisibility(View.GONE);
                    headerViewArtistIntro.findViewById(R.id.rlArtistSeeAgreement).setVisibility(View.GONE);
                    headerViewArtistIntro.findViewById(R.id.ivArtistDashLine).setVisibility(View.GONE);
                } else {
                    tvArtistSeeAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.startWebViewActivity(getActivity(), wikiUrl, false);
                        }
                    });
                    tvArtistSeeAgreement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.startWebViewActivity(getActivity(), "http://douban.fm/ccbysa", false);
                        }
                    });
                }
            }
            if (genre.isEmpty() && (text == null || text.isEmpty())) {
                // emptyTip
                headerViewArtistIntro.findViewById(R.id.rlArtistIntroEmptyTip).setVisibility(View.VISIBLE);
            } else {
                headerViewArtistIntro.findViewById(R.id.rlArtistIntroEmptyTip).setVisibility(View.GONE);
            }
        } else {
            headerViewArtistIntro.findViewById(R.id.llTop).setVisibility(View.GONE);
            headerViewArtistIntro.findViewById(R.id.rlArtistIntroEmptyTip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only from the similar-artist header's listener, which is attached only when the
     * artist and its related channel exist. It copies the channel's id, name, intro and cover into
     * a Channel and switches playback to it.
     */
    private void playMHz() {
        StaticsUtils.recordEvent(getActivity(), "ArtistPageMHzPlayed");
        RelatedChannel relatedChannel = artist.getRelatedChannel();
        if (relatedChannel != null) {
            // 播放相关电台
            Channels.Channel channel = new Channels.Channel();
            channel.id = relatedChannel.getId();
            channel.name = relatedChannel.getName();
            channel.intro = relatedChannel.getIntro();
            channel.cover = relatedChannel.getCover();
            FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, channel, activityListener);
        }
    }

    /**
     * Order matters: the indicator and like button are set up, then the adapters are filled, then
     * the single-song tab is attached, which builds ivPlaySongList; only after that can
     * updatePlayingState set its icon. The toolbar title starts hidden until the scroll listener
     * shows it.
     */
    private void iniData(Artist artist) {
        if (artist == null) return;
        tvTitle.setVisibility(View.GONE);
        tvTitle.setText(artist.getNameUsual());
        tvArtistName.setText(artist.getNameUsual());
        // 刷新指示器
        iniCustomIndicator(artist);
        updateLikeButton();
        iniAdapter(artist);
        changeAdapter(TYPE_SINGLE_SONG);
        new Handler();
        updatePlayingState();
    }

    /**
     * Refreshes both header play icons; each one returns early while its header has not been
     * built.
     */
    private void updatePlayingState() {
        updateSongListPlayingState();
        updateChannelPlayingState();
    }

    /**
     * The pause icon is shown only when this song list is the current playback list and the player
     * is playing; every other case shows the play icon. An artist without songs keeps the gray
     * icon set in the header builder.
     */
    private void updateSongListPlayingState() {
        if (artist == null) {
            return;
        }
        Programme songList = artist.getSonglist();
        if (ivPlaySongList == null || songList == null || songList.songs == null || songList.songs.isEmpty()) {
            return;
        }
        if (isCurrentSongListPlaying()) {
            if (ServiceUtils.isPlaying()) {
                ivPlaySongList.setImageResource(R.drawable.ic_mine_play_small_pause);
            } else {
                ivPlaySongList.setImageResource(R.drawable.ic_mine_play_small);
            }
        } else {
            ivPlaySongList.setImageResource(R.drawable.ic_mine_play_small);
        }
    }

    /**
     * Same rule as the song list icon, applied to the related channel's header icon.
     */
    private void updateChannelPlayingState() {
        if (ivPlayArtistMHz == null) {
            return;
        }
        if (isCurrentChannelPlaying()) {
            if (ServiceUtils.isPlaying()) {
                ivPlayArtistMHz.setImageResource(R.drawable.ic_mine_play_small_pause);
            } else {
                ivPlayArtistMHz.setImageResource(R.drawable.ic_mine_play_small);
            }
        } else {
            ivPlayArtistMHz.setImageResource(R.drawable.ic_mine_play_small);
        }
    }

    /**
     * True when the artist's song list id equals the playback list id reported by ServiceUtils;
     * false while the artist or its song list is missing.
     */
    private boolean isCurrentSongListPlaying() {
        return artist != null && artist.getSonglist() != null && artist.getSonglist().id == ServiceUtils.getPlayListId();
    }

    /**
     * True when the related channel's id equals the playback list id reported by ServiceUtils;
     * false while the artist or its related channel is missing.
     */
    private boolean isCurrentChannelPlaying() {
        return artist != null && artist.getRelatedChannel() != null && artist.getRelatedChannel().getId() == ServiceUtils.getPlayListId();
    }

    /**
     * 更换不同的adapter，实现列表分类显示的功能
     *
     * @param type 列表显示的类型
     */
    private void changeAdapter(int type) {
        currentType = type;
        switch (type) {
            case TYPE_SINGLE_SONG:
                listView.setAdapter(redHeartAdapter);
                if (headerViewSimilarArtist != null) {
                    listView.removeHeaderView(headerViewSimilarArtist);
                }
                if (headerViewArtistIntro != null) {
                    listView.removeHeaderView(headerViewArtistIntro);
                }
                if (headerViewEmptyAlbum != null) {
                    listView.removeHeaderView(headerViewEmptyAlbum);
                }
                listView.addHeaderView(getHeaderViewSingleSong(), null, false);
                break;
            case TYPE_ALBUM:
                // 设置相应的adapter，并添加headerView
                listView.setAdapter(collectAlbumsAdapter);
                // The empty-album header is added only if the album adapter is empty at the moment
                // of switching. This uses the one-argument addHeaderView, so unlike the other
                // headers it is selectable.
                if (collectAlbumsAdapter.getCount() == 0) {
                    listView.addHeaderView(getHeaderViewEmptyAlbum());
                } else {
                    if (headerViewEmptyAlbum != null) {
                        listView.removeHeaderView(headerViewEmptyAlbum);
                    }
                }
                if (headerViewSimilarArtist != null) {
                    listView.removeHeaderView(headerViewSimilarArtist);
                }
                if (headerViewArtistIntro != null) {
                    listView.removeHeaderView(headerViewArtistIntro);
                }
                if (headerViewSingleSong != null) {
                    listView.removeHeaderView(headerViewSingleSong);
                }
                break;
            case TYPE_FROM_ARTIST:
                listView.setAdapter(artistFragmentSimilarArtistAdapter);
                if (headerViewSingleSong != null) {
                    listView.removeHeaderView(headerViewSingleSong);
                }
                if (headerViewArtistIntro != null) {
                    listView.removeHeaderView(headerViewArtistIntro);
                }
                if (headerViewEmptyAlbum != null) {
                    listView.removeHeaderView(headerViewEmptyAlbum);
                }
                listView.addHeaderView(getHeaderViewSimilarArtist(), null, false);
                // The similar-artist header has just been built or reattached, so its play icon is
                // brought in line with the player.
                updatePlayingState();
                break;
            case TYPE_ARTIST_INTRO:
                listView.setAdapter(null);
                if (headerViewSingleSong != null) {
                    listView.removeHeaderView(headerViewSingleSong);
                }
                if (headerViewSimilarArtist != null) {
                    listView.removeHeaderView(headerViewSimilarArtist);
                }
                if (headerViewEmptyAlbum != null) {
                    listView.removeHeaderView(headerViewEmptyAlbum);
                }
                listView.addHeaderView(getHeaderViewArtistIntro(), null, false);
                break;
        }
    }

    /**
     * 空的专辑列表
     *
     * @return 空的专辑列表
     */
    private View getHeaderViewEmptyAlbum() {
        // Inflated on first use and reused after that, so changeAdapter can remove it by
        // reference.
        if (headerViewEmptyAlbum == null)
            headerViewEmptyAlbum = getActivity().getLayoutInflater().inflate(R.layout.list_header_artist_empty_album, null, false);
        return headerViewEmptyAlbum;
    }

    /**
     * The label combines the state with the like count: with a count of 12, a liked artist shows
     * "已喜欢12" and an unliked one shows "喜欢12". The background and text colour selectors follow the
     * same state.
     */
    private void updateLikeButton() {
        if (artist != null) {
            boolean isLike = artist.getLike();
            tvLike.setText((isLike ? "已喜欢" : "喜欢") + artist.getLikedCount());
            if (isLike) {
                tvLike.setBackgroundResource(R.drawable.shape_select_red_corner_50);
                tvLike.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.textcolor_white_selector));
            } else {
                tvLike.setBackgroundResource(R.drawable.shape_unselect_red_corner_50);
                tvLike.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.textcolor_red_selector));
            }
        }
    }

    /**
     * 自定义指示器，用于更换布局
     */
    private void iniCustomIndicator(Artist artist) {
        if (artist == null) return;
        customIndicator.setVisibility(View.GONE);
        String[] names = getResources().getStringArray(R.array.artist_title);
        List<Integer> colors = new ArrayList<>();
        colors.add(R.color.tab_textcolor_gray_green_selector);
        colors.add(R.color.tab_textcolor_gray_green_selector);
        colors.add(R.color.tab_textcolor_gray_green_selector);
        colors.add(R.color.tab_textcolor_gray_green_selector);
        customIndicator.setIndicators(names, colors);

        customIndicator.setViewIndicatorWidth(60);
        customIndicator.setViewIndicatorHeight(1);
        customIndicator.setTextSize(12);
        customIndicator.setIndicatorLineColor(ContextCompat.getColor(getActivity(), R.color.green));

        customIndicator.setOnTabItemClickListener(new CustomIndicator.OnTabItemClickListener() {
            @Override
            public void onClick(int position, boolean isSelected) {
                // Taps on the tab that is already selected are ignored; positions 0 to 3 map to
                // the four list types in order, and only the similar-artist tab records a stats
                // event.
                if (!isSelected) {
                    if (position == 0) {
                        // 单曲精选
                        changeAdapter(TYPE_SINGLE_SONG);
                    } else if (position == 1) {
                        // 专辑列表
                        changeAdapter(TYPE_ALBUM);
                    } else if (position == 2) {
                        StaticsUtils.recordEvent(getActivity(), "ArtistPageSwitchToMHzPage");
                        // 发现更多
                        changeAdapter(TYPE_FROM_ARTIST);
                    } else if (position == 3) {
                        // 艺术家简介
                        changeAdapter(TYPE_ARTIST_INTRO);
                    }
                }
            }
        });
        customIndicator.setSelectedIndicator(0, true);
        ObjectAnimator animator = ObjectAnimator.ofFloat(customIndicator, "alpha", 0, 1).setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                customIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Only BUS_ID_SONG_LIST_CLEAR is handled, by recomputing the playing-row marker; other event
     * ids are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent e) {
        switch (e.eventId) {
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                // 更新播放标记
                updatePlayIndicator();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        if (likeArtistTask != null) {
            likeArtistTask.cancel(true);
            likeArtistTask = null;
        }
        if (unLikeArtistTask != null) {
            unLikeArtistTask.cancel(true);
            unLikeArtistTask = null;
        }
        if (insertTask != null) {
            insertTask.cancel(true);
            insertTask = null;
        }
        if (getArtistIntroTask != null) {
            getArtistIntroTask.cancel(true);
            getArtistIntroTask = null;
        }
        if (getArtistAlbumAndSongListTask != null) {
            getArtistAlbumAndSongListTask.cancel(true);
            getArtistAlbumAndSongListTask = null;
        }
    }

    /**
     * Loads the full artist for one id. The progress bar is shown in onPreExecute and hidden in
     * onFinally, so it is hidden on both success and failure. Errors go to ErrorHandler and leave
     * the page without artist data.
     */
    private class GetDataTask extends SafeAsyncTask<Artist> {
        private String artistId;

        public GetDataTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public Artist call() throws Exception {
            return getArtist();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Artist artist) throws Exception {
            // The fragment field is assigned before iniData because iniData's helpers read the
            // field, not the parameter.
            ArtistFragment.this.artist = artist;
            iniData(artist);
            // 将歌曲保存到本地数据库
            if (artist != null && artist.getSonglist() != null && artist.getSonglist().songs != null && !artist.getSonglist().songs.isEmpty()) {
                // Caches the artist's songs after the UI is filled; a null or empty song list
                // skips the insert.
                insertSongsToDatabase(artist.getSonglist().songs);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            pbLoading.setVisibility(View.GONE);
        }

        private Artist getArtist() throws ApiError, IOException {
            return FMApp.getFMApp().getFmApi().getArtistById(artistId);
        }

    }

    /**
     * Cancels any earlier load before starting a new one, so at most one artist request is held at
     * a time.
     */
    private void getData(String artistId) {
        // 如果有任务并进行中先取消上个任务
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask(artistId);
        getDataTask.execute();
    }

    /**
     * The argument is read again here. No earlier like task is cancelled, but LikeArtistTask
     * disables the like button while it runs, which keeps repeated taps from reaching this method.
     */
    private void startLikeArtistTask() {
        String artistId = getArguments().getString("artist_id");
        if (artistId == null || artistId.isEmpty()) {
            LogUtils.e(TAG, "getData()->artistId is EMPTY!");
        } else {
            likeArtistTask = new LikeArtistTask(artistId);
            likeArtistTask.execute();
        }
    }

    /**
     * Empty or null song lists start nothing. The field is then replaced by the new task, so
     * onDestroy cancels the latest insert.
     */
    private void insertSongsToDatabase(List<OfflineSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        if (insertTask != null) {
            insertTask = null;
        }
        insertTask = new InsertTask(songs);
        insertTask.execute();
    }

    /**
     * Requests fresh user info from the account manager unless its guide state value equals 2.
     */
    private void checkUserInfo() {
        // 更新用户个人信息
        if (FMApp.getFMApp().getAccountManager().getGuideStateValue() != 2) {
            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
        }
    }

    /**
     * Stores the given songs through SongCacheHelper.insertMultiIfNotExist; errors go to
     * ErrorHandler.
     */
    private class InsertTask extends SafeAsyncTask<Void> {
        private List<OfflineSong> offlineSongs;

        public InsertTask(List<OfflineSong> offlineSongs) {
            this.offlineSongs = offlineSongs;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public Void call() throws Exception {
            SongCacheHelper.insertMultiIfNotExist(offlineSongs);
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }
    }

    /**
     * Sends a like request for the artist with the button disabled until the task finishes. Local
     * state changes only on success: the like flag is set, the count rises by one (12 becomes 13),
     * the button is redrawn and user info is refreshed. A failure leaves the label unchanged.
     */
    private class LikeArtistTask extends SafeAsyncTask<Void> {

        private String artistId;

        public LikeArtistTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            tvLike.setEnabled(false);
        }

        @Override
        public Void call() throws Exception {
            setLike();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            if (artist != null) {
                artist.setLike(true);
                artist.setLikedCount(artist.getLikedCount() + 1);
                updateLikeButton();
                checkUserInfo();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            tvLike.setEnabled(true);
        }

        private void setLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setLikeArtist(artistId);
        }
    }

    private void startUnLikeArtistTask() {
        String artistId = getArguments().getString("artist_id");
        if (artistId == null || artistId.isEmpty()) {
            LogUtils.e(TAG, "getData()->artistId is EMPTY!");
        } else {
            unLikeArtistTask = new UnLikeArtistTask(artistId);
            unLikeArtistTask.execute();
        }
    }

    /**
     * Fetches the intro text for an artist. A null result leaves artistIntro null, so the next
     * visit to the intro tab fetches again.
     */
    private class GetArtistIntroTask extends SafeAsyncTask<ArtistIntro> {

        private String artistId;

        public GetArtistIntroTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        public ArtistIntro call() throws Exception {
            return getArtistDetail();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(ArtistIntro result) throws Exception {
            if (result != null) {
                artistIntro = result;
                updateArtistIntroRelatedComponent();
            }
        }

        private ArtistIntro getArtistDetail() throws ApiError, IOException {
            return FMApp.getFMApp().getFmApi().getArtistIntro(artistId);
        }
    }

    /**
     * Mirror of LikeArtistTask: on success the like flag is cleared and the count drops by one (13
     * becomes 12), without a user info refresh; the button is re-enabled in onFinally either way.
     */
    private class UnLikeArtistTask extends SafeAsyncTask<Void> {

        private String artistId;

        public UnLikeArtistTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            tvLike.setEnabled(false);
        }

        @Override
        public Void call() throws Exception {
            setUnLike();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            if (artist != null) {
                artist.setLike(false);
                artist.setLikedCount(artist.getLikedCount() - 1);
                updateLikeButton();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            tvLike.setEnabled(true);
        }

        private void setUnLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setUnLikeArtist(artistId);
        }
    }


    /**
     * 联网加载艺术家的所有专辑、歌单
     */
    private void startGetArtistAlbumAndSongListTask(String artistId) {
        //  如果有任务并进行中先取消上个任务
        if (getArtistAlbumAndSongListTask != null) {
            getArtistAlbumAndSongListTask.cancel(true);
            getArtistAlbumAndSongListTask = null;
        }
        // Started only from onCreateView, so the album adapter is filled at most once per view
        // unless this is called again.
        getArtistAlbumAndSongListTask = new GetArtistAlbumAndSongListTask(artistId);
        getArtistAlbumAndSongListTask.execute();
    }

    /**
     * Called from getHeaderViewArtistIntro each time the intro tab opens without loaded data; the
     * earlier request is cancelled first.
     */
    private void startGetArtistIntroTask(String artistId) {
        //  如果有任务并进行中先取消上个任务
        if (getArtistIntroTask != null) {
            getArtistIntroTask.cancel(true);
            getArtistIntroTask = null;
        }
        getArtistIntroTask = new GetArtistIntroTask(artistId);
        getArtistIntroTask.execute();
    }

    /**
     * On success, replaces the album adapter's contents only when the album list is non-empty. A
     * null result, an empty list or a failure leaves the adapter empty, so the album tab shows the
     * empty-album header.
     */
    private class GetArtistAlbumAndSongListTask extends SafeAsyncTask<AlbumAndSongList> {

        private String artistId;

        public GetArtistAlbumAndSongListTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        public AlbumAndSongList call() throws Exception {
            return getArtistAlbumAndSongListTask();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(AlbumAndSongList albumAndSongList) throws Exception {
            if (albumAndSongList == null) {
                return;
            }
            List<AlbumItem> albumItems = albumAndSongList.albums;
            if (albumItems != null && !albumItems.isEmpty()) {
                collectAlbumsAdapter.clear();
                collectAlbumsAdapter.addAll(albumItems);
            }
        }

        private AlbumAndSongList getArtistAlbumAndSongListTask() throws ApiError, IOException {
            return FMApp.getFMApp().getFmApi().getArtistAlbumAndSongList(artistId);
        }
    }

    /**
     * 滑动时移动背景并切换标题显示
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // top is how far the top header has scrolled above the list's edge. Within [0,
            // headViewHeight] the blur background moves up with it; for example, with a 300 px
            // header scrolled by 120 px, blurView goes to y = -120. Any other value, including
            // negative ones, puts it at -headViewHeight.
            int top = -headerView.getTop();
            if (top >= 0 && top <= headViewHeight) {
                blurView.setY(-top);
            } else {
                blurView.setY(-headViewHeight);
            }
            int visibility = tvTitle.getVisibility();
            // The toolbar title is hidden while the first visible row is the top header (position
            // 0) and shown once it has scrolled out. The visibility check first avoids setting the
            // same value again.
            if (firstVisibleItem == 0) {
                if (visibility == View.VISIBLE) {
                    tvTitle.setVisibility(View.GONE);
                }
            } else {
                if (visibility == View.GONE) {
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onPanelCollapsed() {
        // Hides the overlay button when the sliding panel closes.
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        // The overlay button appears over the page while the panel is expanded; tapping it hides
        // the button and posts a bus event asking for the sliding fragment to close.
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
     * Back finishes the host activity. Like records the stats event even before the artist has
     * loaded, but only starts a request once the artist is present, choosing unlike or like from
     * the current flag. Share records its event and opens the share dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.tvLike:
                StaticsUtils.recordEvent(getActivity(), "ArtistPageLike");
                if (artist != null) {
                    if (artist.getLike()) {
                        startUnLikeArtistTask();
                    } else {
                        startLikeArtistTask();
                    }
                }
                break;
            case R.id.tvShare:
                StaticsUtils.recordEvent(getActivity(), "ArtistPageShare");
                shareArtist();
                break;
        }
    }

    /**
     * Does nothing until the artist has loaded; otherwise it fills ShareData with the artist id,
     * name, avatar and up to three numbered song titles before showing the share dialog.
     */
    private void shareArtist() {
        if (artist == null) return;

        ShareData shareData = new ShareData();
        shareData.artistId = artist.getId();
        shareData.artistName = artist.getNameUsual();
        shareData.avatar = artist.getAvatar();
        shareData.threeSongInSongList = getThreeSongs();

        // 显示对话框
        ShareDialogFragment.show(getActivity(), 4, shareData);
    }

    /**
     * Builds numbered lines for at most the first three songs. For songs A, B, C and D the result
     * is "1.A\n2.B\n3.C\n"; fewer songs give fewer lines, and a missing artist or song list gives
     * an empty string.
     */
    private String getThreeSongs() {
        String threeSongs = "";
        if (artist == null) {
            return threeSongs;
        }
        Programme songList = artist.getSonglist();
        if (songList == null || songList.songs == null) {
            return threeSongs;
        }
        List<OfflineSong> songs = songList.songs;
        for (int i = 0; i < songs.size(); i++) {
            if (i > 2) {
                break;
            }
            OfflineSong offlineSong = songs.get(i);
            threeSongs += (i + 1) + "." + offlineSong.title + "\n";
        }
        return threeSongs;
    }

}
