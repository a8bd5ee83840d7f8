/*
 * Shows the detail page of one song, using the song id and ssid taken from the fragment arguments.
 * A background task loads the song's relation info and fills a list header with the title,
 * artists, album and publish time, length and red-heart count. It then fills a sticky-header list
 * with an optional related-channel row and the songlists that contain the song. Playback callbacks
 * inherited from the base class (updateState, updateMeta, updateChannel) keep the channel play
 * button, the checked songlist row and the like count in step with the player. Header buttons
 * toggle a lyric overlay loaded from a file cache or the API, share the song, or fetch the full
 * song record and queue it for offline download. The field songRelateInfo is the shared state: it
 * is null until GetDataTask succeeds, and onDestroy cancels whichever of the three background
 * tasks exist.
 */
package com.talderex.radio.ui.fragment.singlesong;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.RelatedChannel;
import com.talderex.radio.apimodel.song.RelatedSonglists;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.apimodel.song.SimpleSongRelateList;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.share.ShareDialogFragment;
import com.talderex.radio.utils.CustomImageSpan;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 单曲专属页，所需数据从上一个页面传过来
 */
@Deprecated
public class SingleSongFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();
    /**
     * Kept so onDestroy can cancel the page load.
     */
    private GetDataTask getDataTask;
    private GetSongInfoTask getSongInfoTask;
    private SingleSongFragmentAdapter singleSongFragmentAdapter;
    private View headerView;
    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvAlbumAndPublishTime;
    private TextView tvTime;
    private LinearLayout llLove;
    private RelativeLayout rlLyrics;
    private RelativeLayout rlDownload;
    private RelativeLayout rlShare;
    private StickyListHeadersListView listView;
    private TextView tvArtistInfo;
    private ProgressBar pbLoading;
    private RelativeLayout rlBack;
    private TextView tvActionTitle;
    private ImageView ivLove;
    private TextView tvLove;
    private BlurView blurView;
    /**
     * At most one lyric load is kept; startLoadLyric cancels the previous one before starting
     * another.
     */
    private LoadLyricTask loadLyricTask;
    private LyricView lyricView;
    /**
     * Null until GetDataTask.onSuccess stores the loaded info; the play state, like state and list
     * indexing all read this field.
     */
    private SongRelateInfo songRelateInfo;
    /**
     * Visible only while the sliding panel is expanded; tapping it asks, over the bus, for the
     * panel to close.
     */
    private Button btnLayer;

    /**
     * Returns a fragment without arguments; getData reads "songId" and "ssid" from getArguments,
     * so the caller must attach a bundle with both keys before the view is created.
     */
    public static SingleSongFragment newInstance() {
        return new SingleSongFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_single_song, container, false);
        View llActionBar = v.findViewById(R.id.llActionBar);
        // Colour 0 is fully transparent, so whatever lies under the action bar shows through it.
        llActionBar.setBackgroundColor(0);
        v.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
        blurView = v.findViewById(R.id.blurView);
        rlBack = v.findViewById(R.id.rl_back_arrow);
        tvActionTitle = v.findViewById(R.id.tv_title);
        pbLoading = v.findViewById(R.id.pbLoading);
        btnLayer = v.findViewById(R.id.btnLayer);
        listView = v.findViewById(android.R.id.list);
        lyricView = v.findViewById(R.id.view_lyric);
        // A single tap on the lyric view fades the overlay out again through showLyric(false).
        lyricView.setSingleTapUpListener(singleTapUpListener);
        rlBack.setOnClickListener(this);
        singleSongFragmentAdapter = new SingleSongFragmentAdapter(getActivity());
        // The header is added before the adapter is set and is marked not selectable;
        // getHeaderView also records its measured height for the scroll listener.
        listView.addHeaderView(getHeaderView(), null, false);
        listView.setAdapter(singleSongFragmentAdapter);
        // The scroll listener shifts the blur view up as the header scrolls away.
        listView.setOnScrollListener(mOnScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StaticsUtils.recordEvent(getActivity(), "SongPageSelectRelatedSonglist");
                List<RelatedSonglists> relatedSonglists = songRelateInfo.getRelatedSonglists();
                // Skips the header views and, when the song has a related channel, one more row,
                // the placeholder row of the channel group. With one header and a channel,
                // position 2 maps to songlist 0. A negative result means the header or the
                // placeholder was tapped.
                int realPost = position - listView.getHeaderViewsCount()
                    - (songRelateInfo.getRelatedChannel() != null ? 1 : 0);
                if (relatedSonglists != null && !relatedSonglists.isEmpty() && realPost >= 0) {
                    LogUtils.e(TAG, "pos:" + position + " headerCount:" + listView.getHeaderViewsCount());
                    RelatedSonglists relatedSonglist = relatedSonglists.get(realPost);
                    if (relatedSonglist != null) {
                        SimpleProgramme programme = new SimpleProgramme();
                        programme.id = relatedSonglist.getId();
                        programme.isCollected = false;
                        programme.title = relatedSonglist.getTitle();
                        programme.cover = relatedSonglist.getCover();
                        programme.collectedCount = relatedSonglist.getCollectedCount();
                        programme.songsCount = relatedSonglist.getSongsCount();
                    }
                }
            }
        });

        // When the related channel is already the playing list, the button only toggles pause and
        // play; otherwise it starts the channel, subject to the network checks below.
        singleSongFragmentAdapter.setOnPlayMhzButtonClickListener(new SingleSongFragmentAdapter.OnPlayMhzButtonClickListener() {
            @Override
            public void onClick() {
                if (isCurrentPlaying()) {
                    if (ServiceUtils.isPlaying()) {
                        ServiceUtils.pause();
                    } else {
                        ServiceUtils.play();
                    }
                } else {
                    NetworkManager network = FMApp.getFMApp().getNetworkManager();
                    // Starts right away on Wi-Fi, or when the network manager allows online
                    // playback on the current connection.
                    if (NetworkManager.isWifiConnected(getActivity()) || network.canPlayOnline(getActivity())) {
                        playMHz();
                    } else {
                        // On mobile data without that permission, a dialog asks first, and only
                        // its OK button starts the channel.
                        if (NetworkManager.isMobileConnected(getActivity()) && !network.canPlayOnline(getActivity())) {
                            new NetworkOpenTipDialog().showOpenMobileNetDialog(getActivity(), false)
                                .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                    @Override
                                    public void onOkClicked() {
                                        playMHz();
                                    }
                                });
                        } else if (!NetworkManager.isConnected(getActivity())) {
                            // With no connection a toast is shown; any other connected state falls
                            // through without playing.
                            Toaster.show(getString(R.string.check_net_work));
                        }
                    }
                }
                // Refreshes the button at once; when a channel switch was started, later player
                // callbacks reach updateState, which refreshes it again.
                updatePlayingState();
            }
        });
        getData();
        return v;
    }

    /**
     * Copies the related channel's id, name, intro and cover into a Channel and asks the playback
     * list manager to switch to it; nothing happens when the song has no related channel.
     */
    private void playMHz() {
        StaticsUtils.recordEvent(getActivity(), "SongPageMHzPlayed");
        RelatedChannel relatedChannel = songRelateInfo.getRelatedChannel();
        if (relatedChannel != null) {
            Channels.Channel channel = new Channels.Channel();
            channel.id = relatedChannel.getId();
            channel.name = relatedChannel.getName();
            channel.intro = relatedChannel.getIntro();
            channel.cover = relatedChannel.getCover();
            FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, channel, activityListener);
        }
    }

    /**
     * Clears the checked row, then checks the songlist whose id equals the player's current list
     * id, shifted by one when the channel group's placeholder row comes first. Example: with a
     * channel and the player on songlist index 2, row 3 is checked.
     */
    private void updatePlayIndicator() {
        if (singleSongFragmentAdapter != null) {
            singleSongFragmentAdapter.setCheckedItem(-1);
            int position = getPlayIndicatorIndex(ServiceUtils.getPlayListId());
            if (position >= 0) {
                // A non-negative position means getPlayIndicatorIndex found songRelateInfo set, so
                // reading it here is covered.
                singleSongFragmentAdapter.setCheckedItem(position
                    + (songRelateInfo.getRelatedChannel() != null ? 1 : 0));
            }
        }
    }

    /**
     * Linear search returning the first songlist whose id matches; -1 when no info has loaded, the
     * list is null or nothing matches.
     */
    private int getPlayIndicatorIndex(int realPlayListId) {
        if (songRelateInfo != null) {
            List<RelatedSonglists> relatedSonglists = songRelateInfo.getRelatedSonglists();
            if (relatedSonglists != null) {
                final int N = relatedSonglists.size();
                for (int i = 0; i < N; i++) {
                    if (relatedSonglists.get(i).getId() == realPlayListId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The button shows playing only when the related channel is the current list and the service
     * is actually playing; paused or another list both show stopped.
     */
    private void updatePlayingState() {
        if (isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                singleSongFragmentAdapter.setMHzPlayingState(true);
            } else {
                singleSongFragmentAdapter.setMHzPlayingState(false);
            }
        } else {
            singleSongFragmentAdapter.setMHzPlayingState(false);
        }
    }

    /**
     * False before the info loads or when the song has no related channel.
     */
    private boolean isCurrentPlaying() {
        return songRelateInfo != null && songRelateInfo.getRelatedChannel() != null
            && songRelateInfo.getRelatedChannel().getId() == ServiceUtils.getPlayListId();
    }

    /**
     * Called once from onCreateView. measure(0, 0) passes an UNSPECIFIED spec for both sides, so
     * the header reports its natural height, which becomes the furthest the blur view is shifted.
     */
    protected View getHeaderView() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_single_song, null, false);
        ivCover = headerView.findViewById(R.id.ivCover);
        tvTitle = headerView.findViewById(R.id.tvTitle);
        llLove = headerView.findViewById(R.id.llLove);
        ivLove = headerView.findViewById(R.id.ivLove);
        tvLove = headerView.findViewById(R.id.tvLove);
        rlLyrics = headerView.findViewById(R.id.rlLyrics);
        rlDownload = headerView.findViewById(R.id.rlDownload);
        rlShare = headerView.findViewById(R.id.rlShare);
        tvArtistInfo = headerView.findViewById(R.id.tvArtistInfo);
        tvAlbumAndPublishTime = headerView.findViewById(R.id.tvAlbumAndPublishTime);
        tvTime = headerView.findViewById(R.id.tvTime);
        rlLyrics.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        headerView.measure(0, 0);
        headViewHeight = headerView.getMeasuredHeight();
        return headerView;
    }

    /**
     * Fills the header from the loaded info; a non-zero status marks the song as off-shelf, which
     * adds an icon after the title.
     */
    private void iniData(final SongRelateInfo songRelateInfo) {
        if (songRelateInfo != null) {
            iniTitle(songRelateInfo.getTitle(), songRelateInfo.getStatus() != 0);
            iniArtistInfo(songRelateInfo.getSinger());
            // Builds text of the form "album·publish time >".
            tvAlbumAndPublishTime.setText(new StringBuilder(songRelateInfo.getAlbumtitle()).append("·")
                .append(songRelateInfo.getPublicTime()).append(" >").toString());
            tvTime.setText(getFormattedTime(songRelateInfo.getLength()));
            iniLove(songRelateInfo);
            final Handler mHandler = new Handler();
            tvAlbumAndPublishTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Release release = songRelateInfo.getRelease();
                    if (release == null) {
                        return;
                    }
                    String id = release.id;
                    String ssid = release.ssid;
                    if (id != null && !id.isEmpty() &&
                        ssid != null && !ssid.isEmpty()) {

                        StaticsUtils.recordEvent(getActivity(), "SongPageEnteredAlbumPage");
                    }
                }
            });
            // The list is filled after the header, then updatePlayIndicator checks the row that
            // matches the current player list.
            iniListView(songRelateInfo.getRelatedChannel(), songRelateInfo.getRelatedSonglists());
            updatePlayIndicator();
        }
    }

    /**
     * Joins at most the first three singer names with "/" and, for more than three, adds a tip
     * carrying the full count. Example: A, B, C, D gives "A/B/C <tip for 4> >"; A, B gives "A/B
     * >". A null or empty list leaves the text and click handling untouched.
     */
    private void iniArtistInfo(final List<Singer> singers) {
        if (singers == null || singers.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int size = singers.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(singers.get(i).name);
            // Stops at the third name before a separator is appended, so no slash trails the third
            // name.
            if (i == 2) {
                break;
            }
            if (i < size - 1) {
                stringBuilder.append("/");
            }
        }
        if (size > 3) {
            stringBuilder.append(" ").append(getString(R.string.singe_song_artist_tip, String.valueOf(size)));
        }

        tvArtistInfo.setText(stringBuilder.append(" >").toString());
        tvArtistInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticsUtils.recordEvent(getActivity(), "SongPageEnteredAritstPage");
                // A single singer is opened directly; with several, a chooser dialog is built from
                // the converted list, and the picked index is looked up in the same singers list.
                if (singers.size() == 1) {
                    seeArtist(0, singers);
                } else {
                    final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(getActivity(),
                        Converter.convertSingersToSimilarArtists(singers));
                    artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                        @Override
                        public void onClick(int pos) {
                            seeArtist(pos, singers);
                            artistChooseDialog.dismiss();
                        }
                    });
                    artistChooseDialog.show();
                }
            }
        });
    }

    /**
     * Player callback for a channel change; only the checked songlist row needs updating here.
     */
    @Override
    public void updateChannel(int type, int channelId, String title) {
        updateCheckedItem();
    }

    /**
     * Clears the mark, then checks the first adapter index whose songlist id equals the player's
     * current list id, using adapter indexes directly with no header or channel offset.
     */
    private void updateCheckedItem() {
        singleSongFragmentAdapter.setCheckedItem(-1);

        for (int i = 0; i < singleSongFragmentAdapter.getCount(); i++) {
            if (singleSongFragmentAdapter.getRelatedSonglist(i).getId() == ServiceUtils.getPlayListId()) {
                singleSongFragmentAdapter.setCheckedItem(i);
                break;
            }
        }
    }

    private void seeArtist(int pos, final List<Singer> singers) {
        Singer singer = singers.get(pos);
        if (singer != null) {
            final String artistId = singer.id;
            if (artistId != null) {
                artistId.isEmpty();
            }
        }
    }

    /**
     * tasteStatus 1 means liked. When this song is the player's current track, the change goes
     * through ServiceUtils.toggleLike and the local count is left alone; updateMeta applies like
     * changes that arrive for a matching song id. For any other song the fragment flips
     * tasteStatus and likedCount itself, logs a like or unlike action, redraws and posts a bus
     * event. Example: liked with count 10 and tapped gives status 0, count 9, an unlike log and
     * like=false on the bus.
     */
    private void iniLove(final SongRelateInfo songRelateInfo) {
        llLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticsUtils.recordEvent(getActivity(), "SongPageRedheart");
                boolean remove = songRelateInfo.getTasteStatus() == 1;
                if (TextUtils.equals(songRelateInfo.getSid(), ServiceUtils.getTrackId())) {
                    // Here the status has not been changed yet, so for a liked current track
                    // updateRedHeartCount sees status 1 and removes nothing.
                    updateRedHeartCount(!remove);
                    ServiceUtils.toggleLike();
                } else {
                    final String sid = songRelateInfo.getSid();
                    // Status and count change before updateRedHeartCount runs, so removing a like
                    // reaches it with status already 0.
                    songRelateInfo.setTasteStatus(remove ? 0 : 1);
                    songRelateInfo.setLikedCount(remove ?
                        songRelateInfo.getLikedCount() - 1 : songRelateInfo.getLikedCount() + 1);
                    updateRedHeartCount(!remove);
                    if (remove) {
                        ActionLogManager.getInstance().sendUnLikeActionLog(
                            sid, "", MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
                    } else {
                        ActionLogManager.getInstance().sendLikeActionLog(
                            sid, "", MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
                    }
                    setLoveState();
                    sendSingleSongRedHeartChanged(sid, !remove);
                }
            }
        });
        // Shows the loaded like state as soon as the handler is wired.
        setLoveState();
    }

    /**
     * Acts only when save is false and the status is already 0, removing the song's sid from the
     * red-heart store. Example: unliking a song that is not playing sets status 0 first, then
     * calls this with false, so the sid is removed.
     */
    private void updateRedHeartCount(boolean save) {
        if (songRelateInfo != null) {
            OfflineSong offlineSong = new OfflineSong(songRelateInfo);
            if (!save && songRelateInfo.getTasteStatus() == 0) {
                RedHeartAddRemoveUtil.removeRedHeart(offlineSong.sid);
            }
        }
    }

    /**
     * Posts the sid under "song_id" and the new state under "like" on the app bus, for listeners
     * elsewhere in the app.
     */
    private void sendSingleSongRedHeartChanged(String sid, boolean like) {
        Bundle bundle = new Bundle();
        bundle.putString("song_id", sid);
        bundle.putBoolean("like", like);
        FMBus.getInstance().post(
            new FMBus.BusEvent(FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED, bundle));
    }

    /**
     * Shows the like count as text and picks the filled heart when tasteStatus is 1, the selector
     * drawable otherwise.
     */
    private void setLoveState() {
        boolean love = songRelateInfo.getTasteStatus() == 1;
        if (songRelateInfo != null) {
            tvLove.setText(String.valueOf(songRelateInfo.getLikedCount()));
        } else {
            tvLove.setText("");
        }
        ivLove.setImageResource(love ? R.drawable.ic_single_song_red_heart_red :
            R.drawable.ic_single_song_red_heart_selector);
    }

    /**
     * Ignores updates for any other song id. The state changes only when like differs from the
     * current status, so repeated identical calls do not count twice. Example: status 0 and count
     * 5 with like=true gives status 1 and count 6; a second like=true changes nothing.
     */
    @Override
    public void updateMeta(String songId, String ssid, String albumCoverUri,
                           boolean like, boolean isRedHeartRecognizableSong) {
        if (songRelateInfo == null) {
            return;
        }

        if (!TextUtils.equals(songRelateInfo.getSid(), songId)) {
            return;
        }

        if ((like && songRelateInfo.getTasteStatus() == 0) ||
            (!like && songRelateInfo.getTasteStatus() == 1)) {
            songRelateInfo.setTasteStatus(like ? 1 : 0);
            songRelateInfo.setLikedCount(like ?
                songRelateInfo.getLikedCount() + 1 : songRelateInfo.getLikedCount() - 1);
            setLoveState();
        }
    }

    /**
     * Any player state change redraws the rows and refreshes the checked row and the button; the
     * buffering flag is not used here.
     */
    @Override
    public void updateState(boolean buffering) {
        if (singleSongFragmentAdapter != null) {
            singleSongFragmentAdapter.notifyDataSetChanged();
        }
        updatePlayIndicator();
        updatePlayingState();
    }


    /**
     * Natural header height measured in getHeaderView; it is the largest upward shift given to the
     * blur view.
     */
    private int headViewHeight;
    private AbsListView.OnScrollListener mOnScrollListener
        = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 表头滚出时，模糊背景随之上移，最多移出表头的高度
            int headerViewVisibleHeight = -headerView.getTop();
            // headerView.getTop() is 0 at rest and goes negative as the list scrolls up, so its
            // negation is how far the header has moved. Example: header 300 px tall and top at
            // -120 gives blur Y -120; top at -400 is out of range, so blur Y is pinned at -300.
            if (headerViewVisibleHeight >= 0 && headerViewVisibleHeight <= headViewHeight) {
                blurView.setY(-headerViewVisibleHeight);
            } else {
                blurView.setY(-headViewHeight);
            }
        }
    };

    /**
     * Builds up to two groups for the adapter: type 0, holding the related channel with one empty
     * placeholder songlist as its only row, and type 1, holding the related songlists. Group names
     * are the Chinese labels shown in the UI.
     */
    private void iniListView(RelatedChannel relatedChannel, List<RelatedSonglists> relatedSonglists) {
        if (relatedChannel != null) {
            SimpleSongRelateList simpleSongRelateList = new SimpleSongRelateList();
            simpleSongRelateList.type = 0;
            simpleSongRelateList.groupId = 0;
            simpleSongRelateList.groupName = "从这首歌曲出发收听";

            List<RelatedSonglists> programmes = new ArrayList<>();
            // This single placeholder row is the reason onItemClick and updatePlayIndicator shift
            // indexes by one when a channel exists.
            programmes.add(new RelatedSonglists());
            simpleSongRelateList.programmes = programmes;
            simpleSongRelateList.relatedChannel = relatedChannel;

            singleSongFragmentAdapter.addAll(simpleSongRelateList);
        }

        if (relatedSonglists != null) {
            SimpleSongRelateList simpleSongRelateList = new SimpleSongRelateList();
            simpleSongRelateList.type = 1;
            simpleSongRelateList.groupId = 1;
            simpleSongRelateList.groupName = "包含这首歌曲的歌单";
            simpleSongRelateList.programmes = relatedSonglists;
            singleSongFragmentAdapter.addAll(simpleSongRelateList);
        }

        // Both refreshes run after the rows exist, because they read the adapter's contents.
        updatePlayingState();
        updateCheckedItem();
    }

    /**
     * Converts seconds to zero-padded mm:ss with minutes not capped at 59. Example: 245 gives
     * "04:05" and 3725 gives "62:05"; zero or negative gives an empty string.
     */
    private String getFormattedTime(int time) {
        if (time > 0) {
            int min = time / 60;
            int sec = time % 60;

            return new StringBuilder()
                .append((min < 10 ? "0" + min : min))
                .append(":")
                .append((sec < 10 ? "0" + sec : sec)).toString();
        }
        return "";
    }

    /**
     * For an off-shelf song, a space is appended and the image span covers that last character, so
     * the icon replaces the space right after the title.
     */
    private void iniTitle(String title, boolean isOffShelf) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(title);
        if (isOffShelf) {
            ssb.append(" ");
            CustomImageSpan span = new CustomImageSpan(getActivity(), R.drawable.ic_un_put_on, 12, 18);
            ssb.setSpan(span, ssb.length() - 1, ssb.length(), 0);
        }
        tvTitle.setText(ssb);
        // The line count is known only after layout, so the margins are set in a posted runnable:
        // two or more lines get the small top and bottom margins, one line gets the big ones.
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = tvTitle.getLineCount();
                final ViewGroup.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
                if (lineCount >= 2) {
                    layoutParams.topMargin
                        = (int) getResources().getDimension(R.dimen.single_song_title_margin_top_small);
                    layoutParams.bottomMargin
                        = (int) getResources().getDimension(R.dimen.single_song_title_margin_bottom_small);
                } else {
                    layoutParams.topMargin
                        = (int) getResources().getDimension(R.dimen.single_song_title_margin_top_big);
                    layoutParams.bottomMargin
                        = (int) getResources().getDimension(R.dimen.single_song_title_margin_bottom_big);
                }
                tvTitle.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Each task that exists is cancelled and its reference dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }

        if (getSongInfoTask != null) {
            getSongInfoTask.cancel(true);
            getSongInfoTask = null;
        }

        if (loadLyricTask != null) {
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
    }

    /**
     * Both arguments must be non-empty; otherwise only an error is logged, and the page shows no
     * progress bar and no data.
     */
    private void getData() {
        String songId = getArguments().getString("songId");
        String ssid = getArguments().getString("ssid");
        if (songId != null && !songId.isEmpty() && ssid != null && !ssid.isEmpty()) {
            getDataTask = new GetDataTask(songId, ssid);
            getDataTask.execute();
        } else {
            LogUtils.e(TAG, "getData()->songId is EMPTY!");
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    /**
     * The listener is set again on every expand; tapping hides the button and posts the
     * close-panel event.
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

    /**
     * Dispatches by view id: back finishes the activity, lyrics toggles the overlay, share and
     * download both need the info loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.rlLyrics:
                StaticsUtils.recordEvent(getActivity(), "SongPageLyrics");
                // GONE means the overlay is hidden, so it fades in; any other visibility fades it
                // out.
                if (lyricView.getVisibility() == View.GONE) {
                    showLyric(true);
                } else {
                    showLyric(false);
                }
                break;
            case R.id.rlShare:
                StaticsUtils.recordEvent(getActivity(), "SongPageShare");
                if (songRelateInfo != null) {
                    shareSong();
                }
                break;
            case R.id.rlDownload:
                StaticsUtils.recordEvent(getActivity(), "SongPageOffline");
                if (songRelateInfo != null) {
                    if (songRelateInfo.getStatus() == 0) {
                        String sid = getArguments().getString("songId");
                        // The downloaded check uses the bare song id, before the ssid is added to
                        // the key.
                        boolean isSongDownloaded = FMApp.getFMApp().getDownloaderManagerNew().isSongDownloaded(sid);
                        if (isSongDownloaded) {
                            Toaster.show("该歌曲已离线");
                            return;
                        }
                        String ssid = getArguments().getString("ssid");
                        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(ssid)) {
                            // Builds the key sid + "g" + ssid + "/" for the song lookup. Example:
                            // sid "123" with ssid "ab" gives "123gab/". The page load uses the
                            // same form without the slash.
                            sid += "g" + ssid + "/";
                            getSongInfoAndDownload(sid);
                        }
                    } else if (songRelateInfo.getStatus() == 1) {
                        Toaster.show(getString(R.string.toast_copyright_can_not_offline));
                    }
                }
                break;
        }
    }

    /**
     * Runs GetSongInfoTask, which shows a loading dialog while the full song record is fetched.
     */
    private void getSongInfoAndDownload(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        getSongInfoTask = new GetSongInfoTask(getActivity(), R.string.loading, sid);
        getSongInfoTask.execute();
    }

    private void addDQSong(Songs.Song song) {
        FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
    }

    /**
     * Copies the song's ids, cover, artist, title and url into ShareData for the share dialog.
     */
    private void shareSong() {
        if (songRelateInfo != null) {
            ShareData shareData = new ShareData();
            shareData.sid = songRelateInfo.getSid();
            shareData.ssid = songRelateInfo.getSsid();
            shareData.trackCoverUrl = songRelateInfo.getPicture();
            shareData.artistName = songRelateInfo.getArtist();
            shareData.trackName = songRelateInfo.getTitle();
            shareData.trackUrl = songRelateInfo.getUrl();
            ShareDialogFragment.show(getActivity(), 3, shareData);
        }
    }

    /**
     * Fading in runs from alpha 0.2 to 1 and fading out from 1 to 0.2, over the platform's short
     * animation time; LyricAnimatorAdapter sets visibility at the ends of the fade.
     */
    private void showLyric(boolean toShow) {
        if (toShow) {
            ImageUtils.startAlphaAnimation(lyricView, 0.2f, 1.0f,
                getResources().getInteger(android.R.integer.config_shortAnimTime),
                new LyricAnimatorAdapter(true));
        } else {
            ImageUtils.startAlphaAnimation(lyricView, 1.0f, 0.2f,
                getResources().getInteger(android.R.integer.config_shortAnimTime),
                new LyricAnimatorAdapter(false));
        }
    }

    /**
     * A missing sid or ssid marks the lyric as failed without a request.
     */
    private void updateLyric() {
        String sid = getArguments().getString("songId");
        String ssid = getArguments().getString("ssid");
        if (sid == null || ssid == null) {
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
        } else {
            startLoadLyric(sid, ssid);
        }
    }

    /**
     * Cancels any running load first, so only the latest request updates the view.
     */
    private void startLoadLyric(String sid, String ssid) {
        if (loadLyricTask != null) {
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
        loadLyricTask = new LoadLyricTask(sid, ssid);
        loadLyricTask.execute();
    }

    /**
     * When showing, the view becomes visible at the start so the fade-in can be seen, and the
     * lyric loads once it ends. When hiding, the view becomes GONE at the end with alpha reset to
     * 1, which the lyrics button checks next time.
     */
    private class LyricAnimatorAdapter extends AnimatorListenerAdapter {
        private final boolean toShow;

        public LyricAnimatorAdapter(boolean toShow) {
            this.toShow = toShow;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (toShow) {
                lyricView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (toShow) {
                // The lyric is loaded again every time the overlay is shown.
                updateLyric();
            } else {
                lyricView.setAlpha(1f);
                lyricView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the full song record for the download key, behind a progress dialog; on success it
     * shows a toast and queues the song for offline download.
     */
    private class GetSongInfoTask extends ProgressDialogTask<Songs.Song> {
        private String songId;

        public GetSongInfoTask(FragmentActivity activity, int messageResId, String songId) {
            super(activity, messageResId);
            this.songId = songId;
        }

        @Override
        public Songs.Song run() throws Exception {
            return FMApp.getFMApp().getFmApi().getSongById(songId);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            LogUtils.e(TAG, "getSongInfoAndDownload->onException():" + e);
        }

        @Override
        protected void onSuccess(final Songs.Song song) throws Exception {
            LogUtils.e(TAG, "getSongInfoAndDownload->onSuccess():" + song);
            if (song != null) {
                Toaster.show("开始离线" + song.title);
                // addDQSong is called directly only when the check returns true; the lambda passed
                // in performs the same action and is handed to the check.
                if (OfflineUtils.checkAvailableOffline(song, getActivity(),
                    () -> addDQSong(song))) {
                    addDQSong(song);
                }
            }
        }
    }

    /**
     * Loads the song's relation info using the key songId + "g" + ssId. The progress bar is shown
     * from onPreExecute until onFinally. On success the data is stored and shown; on failure an
     * event is recorded and the error goes to ErrorHandler.
     */
    private class GetDataTask extends SafeAsyncTask<SongRelateInfo> {
        private String songId;
        private String ssId;

        public GetDataTask(String songId, String ssId) {
            this.songId = songId;
            this.ssId = ssId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public SongRelateInfo call() throws Exception {
            return getSongDetail();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            StaticsUtils.recordEvent(getActivity(), "LoadSingleSongFailure");
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(SongRelateInfo songRelateInfo) throws Exception {
            // Stored before iniData because the helpers it calls, such as setLoveState and
            // updatePlayIndicator, read the field rather than the parameter.
            SingleSongFragment.this.songRelateInfo = songRelateInfo;
            iniData(songRelateInfo);
            StaticsUtils.recordEvent(getActivity(), "LoadSingleSongSuccess");
        }

        @Override
        protected void onFinally() throws RuntimeException {
            pbLoading.setVisibility(View.GONE);
        }

        private SongRelateInfo getSongDetail() throws ApiError, IOException {
            return FMApp.getFMApp().getFmApi().getSongRelateInfo(songId + "g" + ssId);
        }
    }

    /**
     * Reads the lyric from a file cache keyed by sid + ssid; on a cache miss it fetches the lyric
     * from the API and writes it to the cache.
     */
    private class LoadLyricTask extends SafeAsyncTask<Lyric> {
        private String sid;
        private String ssid;

        public LoadLyricTask(String sid, String ssid) {
            this.sid = sid;
            this.ssid = ssid;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // The old lyric is cleared only when both the sid and the ssid differ from the ones
            // the view currently holds.
            if (!TextUtils.equals(sid, lyricView.getSid()) &&
                !TextUtils.equals(ssid, lyricView.getSsid())) {
                lyricView.clear();
            }
        }

        @Override
        public Lyric call() throws Exception {
            // Plain concatenation with no separator. Example: sid "12" and ssid "ab" give the key
            // "12ab".
            String key = sid + ssid;
            String lyric = FileUtils.getLyric(key);
            if (TextUtils.isEmpty(lyric)) {
                Lyric lyricObj = FMApp.getFMApp().getFmApi().getLyric(sid, ssid);
                // Saved before returning, so the next time the overlay opens it reads the file
                // instead of calling the API.
                FileUtils.saveLyric(key, lyricObj.lyric);
                return lyricObj;
            } else {
                // Cached text is wrapped in a fresh Lyric so both branches return the same type.
                Lyric lyricObj = new Lyric();
                lyricObj.lyric = new String(lyric);
                return lyricObj;
            }
        }

        @Override
        protected void onSuccess(Lyric lyric) throws Exception {
            // The parser gets the title and length from the loaded song info, so this needs
            // songRelateInfo to be set. Without it the load counts as failed.
            if (songRelateInfo == null) {
                lyricView.setLoadingState(LyricView.LoadingState.Failed);
                return;
            }
            lyricView.setLoadingState(LyricView.LoadingState.Success);
            PlayListItem item = new PlayListItem(songRelateInfo.getTitle(), songRelateInfo.getLength(), false);
            LyricParser lyricParser = new LyricParser(lyric.lyric, item);
            lyricView.setLyric(lyricParser, sid, ssid, 0L, 1);
            lyricView.invalidate();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }
    }

    /**
     * A single tap on the lyric view closes the overlay with the fade-out animation.
     */
    private final LyricView.SingleTapUpListener singleTapUpListener = new LyricView.SingleTapUpListener() {
        @Override
        public void onSingleTapUp() {
            showLyric(false);
        }
    };
}
