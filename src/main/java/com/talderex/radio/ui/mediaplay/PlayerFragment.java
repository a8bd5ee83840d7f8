/*
 * Runs the full-screen player page inside a sliding DragLayout and mirrors the playback service's
 * state into its views: the cover carousel, the seek bar, the control buttons, the title and
 * artist text, and the lyric view. Bus events and service callbacks pull the current song from
 * PlayListManager and ServiceUtils and refresh the views. User actions such as button taps,
 * carousel swipes, the More menu and the like button go back to the service through ServiceUtils,
 * and the resulting bus events refresh the page again. Lyrics fade in and out through an animator,
 * load on a background task backed by a local file cache, and are re-highlighted by a 500 ms
 * handler tick while shown. Margins are recomputed from the sliding panel's height whenever the
 * bottom button row is laid out again. Several fields are shared by these paths and steer them:
 * isLyricShow, isExpandDown, currentSlideOffset, duration and containerHeight.
 */
package com.talderex.radio.ui.mediaplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.component.AutoSeekBar;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.manager.TimingManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.OnToggleListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.fragment.SongDetailFragment;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.newview.utils.FMPlayerUtils;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.utils.SongListPreUtils;
import com.talderex.radio.newview.utils.SongUtils;
import com.talderex.radio.newview.view.LottieLikeButton;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.ui.setting.TimeSettingDialog;
import com.talderex.radio.utils.DisplayUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;
import com.talderex.radio.view.playervp.CarouselRecyclerView;
import com.talderex.radio.view.playervp.CarouselViewPresenter;
import com.talderex.radio.view.playervp.ExpansionListener;
import com.talderex.radio.view.playervp.ViewPagerLayoutManager;
import com.talderex.radio.view.slidingup.DragLayout;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click listener for most buttons, so onClick dispatches by comparing
 * the view against the stored fields. It is also the layout-change listener for the bottom button
 * row.
 */
public class PlayerFragment extends BasePlayFragment implements View.OnClickListener, OnToggleListener,
        View.OnLayoutChangeListener {
    private static final String TAG = "PlayerFragment";

    private boolean redHeartBtnStatus;
    /**
     * Set once by initHasDataStatus, which returns early on every later call, so the first song's
     * arrival enables the controls only one time.
     */
    private boolean isInitHasData = false;
    private boolean isDoingFavAnim = false;
    RelativeLayout rlSongTitleAndArtist; // display song information
    TextView tvSongTitle;
    TextView tvArtist;
    LinearLayout llNormal;
    LyricView lyricView;
    private FrameLayout flLyric;

    /**
     * The lyric tick message. Its handler re-posts itself every MSG_UPDATE_TIME_INTERVAL
     * milliseconds for as long as the service reports a non-negative position.
     */
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_UPDATE_TIME_INTERVAL = 500;
    ImageView ibPlayOrPause;
    ImageButton skip; // skip song button
    ImageButton ban;
    ImageButton btnShare;
    LottieLikeButton likeButtonView;
    LinearLayout rlLikeButtonContainer;

    private LinearLayout llPlayerButtonBar;
    private float llPlayerButtonBarHeight;
    private LinearLayout llBottomButtons;
    private ImageView btnMore;
    private int moreBarMarginTop;
    RelativeLayout songOffline;
    ImageButton songOrder;
    ImageButton songDetail;

    // relocation player activity ui
    private boolean isRelocation;
    /**
     * Clears the isRelocation guard so that relocation really recomputes. onLayoutChange calls
     * this only when the sliding panel's height has changed.
     */
    private void updateLayoutParams() {
        isRelocation = false;
        relocation();
    }

    private FMApi newFMApi;
    private DownloaderManagerNew downloaderManagerNew;
    private PlaybackListManager playbackListManager;
    private LoadLyricTask loadLyricTask;

    private TimingManager timingManager;
    private QualityManager qualityManager;

    Handler slidingHandler;

    /**
     * The margin stored here is read back in relocation to set ivExpandUp's bottom margin. These
     * arguments do not include isExpanded, so setPlayerOnclick reads it as false and starts with
     * the panel treated as collapsed.
     */
    public static PlayerFragment newInstance(int marginTop) {
        Bundle bundle = new Bundle();
        bundle.putInt("slidingLayoutMarginTop", marginTop);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newFMApi = FMApp.getFMApp().getFmApi();
        timingManager = FMApp.getFMApp().getTimingManager();
        qualityManager = FMApp.getFMApp().getQualityManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.play, container, false);
        // iniComponent must run first, because setPlayerOnclick attaches listeners to the views it
        // finds. Registering on the bus after both calls means no event arrives while those fields
        // are still null.
        iniComponent(rootView);
        setPlayerOnclick();
        // Joined with each new view, as onDestroyView leaves the bus with the old one.
        FMBus.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // relocation does work only while isRelocation is false, so this recomputes margins only
        // after a panel-height change has reset the guard.
        relocation();
        StaticsUtils.recordEvent(getContext(), "playing_page_view");
    }

    private void iniComponent(View rootView) {
        // Views are found first. The page is then put in its no-data state, and metaChange
        // overrides that state if a current song exists. initSongDetailFragment needs
        // slidingUpPanel, which iniPlayerComponent assigns.
        iniPlayerComponent(rootView);
        updateCoverStatus(false);
        showNoDataStatus();
        updatePlayButton(ServiceUtils.isPlaying());
        updateSongOrderButton();
        metaChange();
        initSongDetailFragment();
    }

    // player component
    private ConstraintLayout rlPlayer;
    RelativeLayout rlSongDetail;
    ImageView ivExpandUp;
    ImageView ivExpandDown;
    private View vPause;
    private FrameLayout flHeaderContainer;
    private ImageView ivCoverDefault;
    private ImageView icDownloadStatus;
    /**
     * prevPosition holds the carousel page at the start of a drag, and isGetPrev makes sure it is
     * captured only once per gesture.
     */
    private CarouselRecyclerView carouselRecyclerView;
    private boolean isGetPrev;
    private int prevPosition;

    private CarouselViewPresenter carouselViewPresenter;
    private AutoSeekBar autoSeekBar;
    /**
     * Finds the views and sizes them from the screen width. The lyric area is one screen width
     * tall, and the header is that width plus the seek-bar top margin plus 10dp. The square cover
     * and its placeholder are the width minus two image margins; for example, a 1080 px width with
     * a 40 px image margin gives a 1000 px cover. It returns early if rl_offline is absent from
     * the inflated layout.
     */
    private void iniPlayerComponent(View rootView) {
        songOrder = (ImageButton) rootView.findViewById(R.id.btn_player_order);
        songDetail = (ImageButton) rootView.findViewById(R.id.btn_player_detail);
        songOffline = (RelativeLayout) rootView.findViewById(R.id.rl_offline);
        btnShare = (ImageButton) rootView.findViewById(R.id.btn_share);
        ivExpandUp = rootView.findViewById(R.id.iv_expand_up);
        ivExpandDown = rootView.findViewById(R.id.iv_expand_down);
        rlSongDetail = rootView.findViewById(R.id.ll_song_detail);
        if (songOffline == null) {
            return;
        }

        // playing bar component
        slidingUpPanel = rootView.findViewById(R.id.slide_panel);
        viewNavigationIndicator = rootView.findViewById(R.id.view_navigation_drawer_indicator);
        rlLikeButtonContainer = rootView.findViewById(R.id.rlLikeButtonContainer);
        likeButtonView = rootView.findViewById(R.id.likeButtonView);
        ibPlayOrPause = rootView.findViewById(R.id.ibPlayOrPause);
        skip = (ImageButton) rootView.findViewById(R.id.btn_player_next);
        ban = (ImageButton) rootView.findViewById(R.id.btn_player_ban);
        llNormal = rootView.findViewById(R.id.ll_normal);
        lyricView = rootView.findViewById(R.id.view_lyric);
        flLyric = rootView.findViewById(R.id.fl_lyric);
        rlSongTitleAndArtist = (RelativeLayout) rootView.findViewById(R.id.rlSongTitleAndArtist);
        tvSongTitle = (TextView) rootView.findViewById(R.id.tvSongTitle);
        tvArtist = (TextView) rootView.findViewById(R.id.tvArtist);
        llPlayerButtonBar = (LinearLayout) rootView.findViewById(R.id.llPlayerButtonBar);
        llBottomButtons = (LinearLayout) rootView.findViewById(R.id.llBottomButtons);
        // Layout changes of this row drive onLayoutChange, which reads the panel height and
        // triggers relocation.
        llBottomButtons.addOnLayoutChangeListener(this);

        // playing surface component
        flHeaderContainer = rootView.findViewById(R.id.flHeaderContainer);
        ViewGroup.LayoutParams layoutParams = flHeaderContainer.getLayoutParams();
        // For example, a 1080 px width, a 30 px seek-bar margin and 10dp of 30 px give a header
        // 1140 px tall.
        int flHeaderHeight = MiscUtils.getScreenWidth() + (int) getResources().getDimension(R.dimen.player_seek_bar_margin_top) + DensityUtil.dp2px(10);
        layoutParams.height = flHeaderHeight;
        layoutParams = flLyric.getLayoutParams();
        layoutParams.height = MiscUtils.getScreenWidth();

        // cover carousel and seek bar
        carouselRecyclerView = (CarouselRecyclerView) rootView.findViewById(R.id.carouselRecyclerView);
        int w = (int) (MiscUtils.getScreenWidth() - getResources().getDimension(R.dimen.player_image_margin) * 2);
        layoutParams = carouselRecyclerView.getLayoutParams();
        layoutParams.height = w;
        // The carousel stays hidden until updateCoverStatus(true) runs on the first panel slide.
        carouselRecyclerView.setVisibility(View.INVISIBLE);
        autoSeekBar = (AutoSeekBar) rootView.findViewById(R.id.autoSeekBar);
        ivCoverDefault = (ImageView) rootView.findViewById(R.id.ivCoverDefault);
        layoutParams = ivCoverDefault.getLayoutParams();
        layoutParams.height = w;
        icDownloadStatus = rootView.findViewById(R.id.ic_download_status);
        btnMore = rootView.findViewById(R.id.btn_more);

        autoSeekBar.setOnAutoSeekBarChangeListener(new AutoSeekBar.OnAutoSeekBarChangeListener() {
            @Override
            public void onProgressChanged(long millisecond) {
                // The seek bar reports the user's chosen position in milliseconds, and it is
                // passed straight to the service.
                ServiceUtils.getPlaybackService().seek(millisecond);
            }
        });
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The seek bar's top offset is the screen width minus one image margin plus the seek-bar
        // margin; for example, 1080 - 40 + 30 = 1070 px.
        float topMargin = MiscUtils.getScreenWidth() - getResources().getDimension(R.dimen.player_image_margin) + getResources().getDimension(R.dimen.player_seek_bar_margin_top);
        seekBarLayoutParams.topMargin = (int) topMargin;
        seekBarLayoutParams.leftMargin = DensityUtil.dp2px(18);
        seekBarLayoutParams.rightMargin = DensityUtil.dp2px(18);
        autoSeekBar.setSeekBarParams(seekBarLayoutParams);

        carouselViewPresenter = new CarouselViewPresenter();
        carouselViewPresenter.attachView(carouselRecyclerView);
        carouselViewPresenter.setExpansionListener(new ExpansionListener() {
            @Override
            public boolean onSingleTap(MotionEvent e) {
                showLyric(true);
                return super.onSingleTap(e);
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                return super.onLongPress(e);
            }
        });

        carouselViewPresenter.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils.e(TAG, "position===>" + position + "===prevPosition===>" + prevPosition);
                // judgeDirection compares the landing page with the page captured when the drag
                // began, and from that decides between next and previous.
                judgeDirection(prevPosition, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.e(TAG, "state===>" + state);
                // DRAGGING can be reported more than once in a single gesture, so isGetPrev keeps
                // the first position. IDLE re-arms the capture for the next swipe.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!isGetPrev) {
                        prevPosition = carouselViewPresenter.getCurrentPosition();
                        isGetPrev = true;
                    }
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    isGetPrev = false;
                }
            }
        });

        vPause = rootView.findViewById(R.id.v_pause);
        vPause.setVisibility(View.GONE);
        rlPlayer = (ConstraintLayout) rootView.findViewById(R.id.player);

        // The parent fragment must be a SlidingFragment, or this cast throws ClassCastException.
        // The handler receives numbered messages from this class: 1 with a view object, 2, 3 and
        // 4.
        slidingHandler = ((SlidingFragment)getParentFragment()).getSlidingHandler();
    }

    private void setPlayerOnclick() {
        ibPlayOrPause.setOnClickListener(this);
        skip.setOnClickListener(this);
        if(likeButtonView!=null){
            // The like button gets its own lambda instead of going through onClick, so taps go
            // straight to onRedHeartButtonClicked.
            likeButtonView.setOnClickListener(view -> onRedHeartButtonClicked());
        }
        ban.setOnClickListener(this);
        if (songOrder != null) {
            songOrder.setOnClickListener(this);
        }
        if (songDetail != null) {
            songDetail.setOnClickListener(this);
        }
        songOffline.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        lyricView.setSingleTapUpListener(singleTapUpListener);

        tvSongTitle.setOnClickListener(this);
        tvArtist.setOnClickListener(this);
        if(btnMore!=null){
            btnMore.setOnClickListener(this);
        }
        // getArguments() must be non-null here; a fragment built through newInstance always has
        // arguments.
        boolean isExpand = getArguments().getBoolean("isExpanded", false);

        initView(isExpand);
    }

    private void initView(boolean isExpand) {
        // With position and duration both zero, doUpdateTimeUI sees duration - position = 0 and
        // leaves the lyric view untouched.
        doUpdateTimeUI(0, 0);
        if (!isExpand) {

            if (isLyricShow) {
                showLyric(false);
            }

            // An offset of 0 maps to alpha factor 0, so the offline, share, download-status, title
            // and artist views start fully transparent.
            updateAlphaOnSlide(0f);
        }
        L.d(TAG, "initView->slidingState:");
    }

    // event handler
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_PLAY_ORDER_CHANGE:  // 列表播放模式改变
                LogUtils.e(TAG, "onEventMainThread->updateSongOrderButton");
                updateSongOrderButton();
                break;
            case FMBus.BUS_ID_PLAYER_START:
                updatePlayButton(true);
                break;
            case FMBus.BUS_ID_PLAYER_PAUSE:
                updatePlayButton(false);
                break;
            case FMBus.BUS_ID_META_CHANGE:
            case FMBus.BUS_ID_SKIP_ERROR_SONG:
                metaChange();
                break;
            case FMBus.BUS_ID_SONG_LIST_CHANGE:
            case FMBus.BUS_ID_PLAY_FROM_RANDOM:
            case FMBus.BUS_ID_PLAY_OF_PROGRAMME:
                initPlayListData();
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                clearPlayList();
                break;
            case FMBus.BUS_ID_UPDATE_CHANNEL_SONG_FAV_STATUS:
            case FMBus.BUS_ID_UPDATE_LIST_SONG_FAV_STATUS:
                // Like status is re-read from the service instead of taken from the event.
                doUpdateLikeButton(ServiceUtils.isLiked());
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                initOfflineState();
                break;
            default:
                break;
        }
    }

    private void metaChange() {
        // With no current song the method returns at once, and the no-data state set by
        // iniComponent stays in place.
        Songs.Song song = PlayListManager.getInstance().getCurrentPlaySong();
        if (song == null) {
            return;
        }

        // The order matters: meta and seek state come first, then the cover, then the one-time
        // control enabling. The like state, buttons and channel-dependent visibility are applied
        // after that, so later steps can override earlier enables (for example, updateBanEnable
        // runs inside several of them).
        doUpdateMeta(song.artist, song.title, song.isLike(), SongUtils.isAd(song));
        updateCover();
        initHasDataStatus();
        doUpdateLikeButton(ServiceUtils.isLiked());
        initOfflineState();
        updateButtonEnableStateWhenSongSwitched(true);
        doUpdateChannel(ServiceUtils.getPlaybackListType(), ServiceUtils.getPlayListTitle());

        // The song detail page is refreshed only for non-channel playback.
        if (!FMPlayerUtils.getInstance().isChannel()) {
            setSongDetailFragmentData(song);
        }
    }

    /**
     * While the detail page is showing (isExpandDown), the fragment is not replaced, so the page
     * the user is reading stays in place. commitAllowingStateLoss avoids the IllegalStateException
     * that commit() throws after the host state is saved, at the cost of losing this transaction
     * if that state is restored.
     */
    private void setSongDetailFragmentData(Songs.Song song) {
        if (song == null) {
            return;
        }
        if (!isExpandDown) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment songDetailFragment = SongDetailFragment.newInstance(false, song.sid,
                    song.ssid, 1);
            fragmentTransaction.replace(R.id.fragment_song_detail, songDetailFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * For non-channel lists, a null song list switches to the no-data state. Otherwise the
     * placeholder is hidden and the carousel's songs are reloaded. Channel playback skips the list
     * reload and only updates the playing song.
     */
    private void updateCover() {
        if (ServiceUtils.getPlaybackListType() != MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL) {
            if (PlayListManager.getInstance().getSongList() == null) {
                showNoDataStatus();
                return;
            } else {
                ivCoverDefault.setVisibility(View.GONE);
            }
            initPlayListData();
        }

        Songs.Song song = PlayListManager.getInstance().getCurrentPlaySong();
        if (song == null) {
            return;
        }

        // Runs only when a current song exists. It sets the carousel's list type and the playing
        // song after any list reload above.
        updateCarouselView();
    }

    private void updateCarouselView() {
        if (FMPlayerUtils.getInstance().isChannel()) {
            // Channel playback gives the carousel list type 2, and every other kind of playback
            // gives type 1.
            carouselViewPresenter.setListType(2);
        } else {
            carouselViewPresenter.setListType(1);
        }
        carouselViewPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
    }

    /**
     * Picks the carousel list from the saved play order. Orders 0 and 2 use the ordered song list,
     * and 1 uses the random list. Any other value leaves the carousel unchanged. This only reads
     * PlayListManager's lists, unlike updateCarouselData, which rebuilds them first.
     */
    private void initPlayListData() {
        int order = SongListPreUtils.getPlayOrder();
        switch (order) {
            case 0:
            case 2:
                carouselViewPresenter.setSongs(PlayListManager.getInstance().getSongList());
                carouselViewPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
                break;
            case 1:
                carouselViewPresenter.setSongs(PlayListManager.getInstance().getRandomPlayList());
                carouselViewPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
                break;
        }
    }

    /**
     * The one-time counterpart of showNoDataStatus: it hides the placeholder cover and enables
     * skip, offline, share, like and the seek bar.
     */
    private void initHasDataStatus() {
        if (isInitHasData) return;
        ivCoverDefault.setVisibility(View.GONE);

        skip.setEnabled(true);
        songOffline.setEnabled(true);
        btnShare.setEnabled(true);
        likeButtonView.setEnabled(true);
        autoSeekBar.setEnabled(true);
        isInitHasData = true;
        L.d(TAG, "initHasDataStatus()->");
    }

    private void initOfflineState() {
    }

    /**
     * Maps STATE_NO_OFFLINE to a hidden download badge. The two other states show the badge and
     * swap the placeholder cover's image, which is visible only while the carousel is hidden.
     * Unknown values change nothing.
     */
    private void updateOfflineState(int state) {
        switch (state) {
            case STATE_NO_OFFLINE:
                icDownloadStatus.setVisibility(View.GONE);
                break;
            case STATE_OFFLINE_ING:
                icDownloadStatus.setVisibility(View.VISIBLE);
                ivCoverDefault.setImageResource(R.drawable.ic_downloading);
                break;
            case STATE_OFFLINE_ED:
                icDownloadStatus.setVisibility(View.VISIBLE);
                ivCoverDefault.setImageResource(R.drawable.ic_download_finish);
                break;
            default:
                break;
        }
    }

    /**
     * Switch-time buttons are enabled before the ad rules run, so updateStateForAd can disable
     * them again for an ad. Lyrics reload only if they are open. Seek position and duration are
     * re-read from the service. The title and artist text come from ServiceUtils through
     * fadeChangeText.
     */
    private void doUpdateMeta(String artist, String album, boolean isLike, boolean isAd) {
        updateButtonEnableStateWhenSongSwitched(true);
        if (isLyricShow) {
            updateLyric();
        }
        int type = ServiceUtils.getPlaybackListType();
        doUpdateState(ServiceUtils.isPlaying(), ServiceUtils.getPosition(), ServiceUtils.getDuration());
        updateStateForAd(isAd, type);

        btnShare.setEnabled(true);
        fadeChangeText(currentSlideOffset);
    }

    @Override
    public void updateServiceDisconnected() {
        doUpdateState(false, 0, 0);
        L.d(TAG, "updateServiceDisconnected()->");
    }

    @Override
    public void updateServiceConnected() {
        boolean isPlaying = ServiceUtils.isPlaying();
        if (isPlaying && lyricView.getVisibility() == View.VISIBLE) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME), MSG_UPDATE_TIME_INTERVAL);
        }
        metaChange();
        updateState(isPlaying);

        L.d(TAG, "updateServiceConnected()->");
    }

    @Override
    public void updateState(boolean isPlaying) {
        duration = ServiceUtils.getDuration();

        if (isPlaying && lyricView.getVisibility() == View.VISIBLE) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME), MSG_UPDATE_TIME_INTERVAL);
        }
        long playerPosition = ServiceUtils.getPosition();
        if (playerPosition >= 0) {
            doUpdateState(isPlaying, playerPosition, duration);
        }
    }

    /**
     * A whitelist of playback list types that show the order and detail buttons. Channel-type
     * lists are not on it, so doUpdateChannel hides both buttons for them.
     */
    private boolean canShowOrderAndDetailButton(int type) {
        return type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || type == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART || type == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_ARTIST_PROGRAMME || type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME;
    }

    private void doUpdateChannel(int type, String channel) {
        if (canShowOrderAndDetailButton(type)) {
            if (songOrder != null && songDetail != null) {
                songOrder.setVisibility(View.VISIBLE);
                songDetail.setVisibility(View.VISIBLE);
                // When getDifferSimilarType returns 17, the detail button is disabled and shown
                // with its disabled icon, even though the list type allows it.
                if (17 == FMApp.getFMApp().getPlaybackListManager().getDifferSimilarType()) {
                    songDetail.setEnabled(false);
                    songDetail.setImageResource(R.drawable.ic_action_detail_disable);
                }
            }
        } else {
            if (songOrder != null && songDetail != null) {
                songOrder.setVisibility(View.INVISIBLE);
                songDetail.setVisibility(View.INVISIBLE);
            }
        }

        updateBanEnable();
    }

    /**
     * For an ad, offline, share and like are disabled. For a non-ad, this method re-enables only
     * the like button.
     */
    private void updateStateForAd(boolean isAd, int type) {
        if (isAd) {
            songOffline.setEnabled(false);
            btnShare.setEnabled(false);
            likeButtonView.setEnabled(false);
        } else {
            if (likeButtonView != null) {
                likeButtonView.setEnabled(true);
            }
        }
        updateBanEnable();
    }

    /**
     * The like state is shown without animation. The animated variant is used only for a user's
     * own tap.
     */
    private void doUpdateLikeButton(boolean isLike) {
        likeButtonView.updateLikedStatus(isLike);
    }

    /**
     * Guards calls that arrive before the views are found. The title and artist text then come
     * from the service.
     */
    private void fadeChangeText(float slideOffset) {
        // song title and artist
        if (tvSongTitle == null || tvArtist == null) {
            return;
        }
        setSongTitleAndArtist(slideOffset);
    }

    private void setSongTitleAndArtist(float slideOffset) {

        tvSongTitle.setSelected(true);
        tvSongTitle.setText(ServiceUtils.getTrackName());
        tvArtist.setText(ServiceUtils.getArtistName());
    }

    /**
     * The bar is positioned before play or pause is applied. A zero duration then resets it,
     * overriding that position. The seek bar is enabled only while playing, through updateControl.
     */
    private void doUpdateState(boolean playing, long position, long duration) {
        autoSeekBar.seekTo(position, duration);
        if (playing) {
            autoSeekBar.play();
        } else {
            autoSeekBar.pause();
        }

        if (duration == 0) {
            autoSeekBar.reset();
        }

        doUpdateTimeUI(position, duration);
        updateControl(playing, ServiceUtils.isAd());
    }

    /**
     * Moves the lyric highlight only while the fragment is attached and the position is before the
     * end. For example, 30000 ms of 240000 ms updates the index, while 0 of 0 or 240000 of 240000
     * does not.
     */
    private void doUpdateTimeUI(long position, long duration) {
        if (getActivity() != null && duration - position > 0) {
            lyricView.updateIndex(position);
        }
    }

    private void updateControl(boolean isPlaying, boolean isAd) {
        if (isPlaying) {
            enableControl(isAd);
        } else {
            disableControl();
        }
    }

    /**
     * Acts only if PlayListManager's list is already empty, so getSongList() must be non-null
     * here. It hides the carousel, shows the placeholder cover, empties the carousel, resets the
     * service, and sends message 2 to the parent's sliding handler.
     */
    private void clearPlayList() {
        if (PlayListManager.getInstance().getSongList().size() != 0) {
            return;
        }
        LogUtils.e("ServiceUtils.reset()===>");
        carouselRecyclerView.setVisibility(View.GONE);
        ivCoverDefault.setVisibility(View.VISIBLE);
        carouselViewPresenter.setSongs(new ArrayList<>());
        tvSongTitle.setText("");
        tvArtist.setText("");
        ServiceUtils.reset();
        showNoDataStatus();
        slidingHandler.sendEmptyMessage(2);
    }

    /**
     * ALPHA_RATE scales the drag distance in onDragChange, and ALPHA_MAX is the full image alpha
     * used by the expand arrows.
     */
    private static final int ALPHA_RATE = 6;
    private final int ALPHA_MAX = 255;
    private boolean isExpandDown;
    /**
     * The first half of the slide stays fully transparent, and the second half fades in linearly.
     * For example, 0.5 gives 0, 0.75 gives 0.5, and 1.0 gives 1.
     */
    private void updateAlphaOnSlide(float alphaPercent) {
        float x = alphaPercent <= 0.5f ? 0 : alphaPercent * 2f - 1f;
        setAlphaOnSlide(x);
    }

    private void setAlphaOnSlide(float alphaFactor) {
        if (slidingUpPanel == null) {
            return;
        }
        songOffline.setAlpha(alphaFactor);
        btnShare.setAlpha(alphaFactor);
        icDownloadStatus.setAlpha(alphaFactor);
        tvSongTitle.setAlpha(alphaFactor);
        tvArtist.setAlpha(alphaFactor);
    }

    private void onRedHeartButtonClicked() {
        // Taps are ignored while the like animation is still running, so a quick double tap does
        // not toggle twice.
        if (likeButtonView.isDoingFavAnim()) {
            return;
        }

        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(
                    getContext(), 0, false, null);
            return;
        }

        // The current state is read from the service. The local red-heart stores are updated and
        // the button is animated before toggleLike, so the UI already shows the new state when the
        // service call runs. If the song info is null while liking, only the local stores are
        // skipped; the animation and the toggle still happen.
        boolean isLike;
        if (ServiceUtils.isLiked()) {
            RedHeartAddRemoveUtil.removeRedHeart(ServiceUtils.getTrackId());
            RedHeartIdUtils.removeRedHeartId(ServiceUtils.getTrackId());
            isLike = false;
        } else {
            Songs.Song song = ServiceUtils.getSongInfo();
            if (song != null) {
                OfflineSong offlineSong = new OfflineSong(song);
                offlineSong.like = 1;
                RedHeartAddRemoveUtil.addRedHeart(offlineSong);
                RedHeartIdUtils.appendRedHeartId(offlineSong.sid);
            }
            isLike = true;
        }
        doUpdateLikeButtonWithAnim(isLike);
        ServiceUtils.toggleLike();
    }

    private void doUpdateLikeButtonWithAnim(boolean isLike) {
        likeButtonView.doUpdateLikeButtonWithAnim(isLike);
    }

    /**
     * A step of one page counts as the swipe's direction, and a jump of more than one page counts
     * as the opposite direction. For example, 3→4 is next, 3→2 is previous, 0→9 is previous and
     * 9→0 is next. Equal positions do nothing.
     */
    private void judgeDirection(int prevPosition, int position) {
        if (prevPosition < position) {
            if ((position - prevPosition) > 1) {
                doPrev();
            } else {
                doNext();
            }
        } else if (prevPosition > position) {
            if (prevPosition - position > 1) {
                doNext();
            } else {
                doPrev();
            }
        }
    }

    // disable buttons while switching; the next meta change enables them again
    private void doNext() {
        updateButtonEnableStateWhenSongSwitched(false);
        // Removing every mHandler message stops the lyric tick. It restarts later through
        // updateState or a finished lyric load.
        mHandler.removeCallbacksAndMessages(null);
        ServiceUtils.next();
        // Switching songs resumes playback if the player was paused.
        if (!ServiceUtils.isPlaying()) {
            ServiceUtils.play();
        }
        disableControl();
    }

    private void doPrev() {
        updateButtonEnableStateWhenSongSwitched(false);
        ServiceUtils.prev();
        if (!ServiceUtils.isPlaying()) {
            ServiceUtils.play();
        }
        disableControl();
    }

    /**
     * Enables or disables skip and like together. Ban is never set straight from the flag;
     * updateBanEnable decides it from the channel and ad status.
     */
    private void updateButtonEnableStateWhenSongSwitched(boolean enable) {
        skip.setEnabled(enable);
        likeButtonView.setEnabled(enable);

        updateBanEnable();
    }

    /**
     * Only the seek bar is disabled here. Skip and like are handled by
     * updateButtonEnableStateWhenSongSwitched.
     */
    private void disableControl() {
        autoSeekBar.setEnabled(false);
    }

    /**
     * Like is re-enabled only when the current track is not an ad, which matches updateStateForAd.
     */
    private void enableControl(boolean isAd) {
        autoSeekBar.setEnabled(true);
        skip.setEnabled(true);
        if (!isAd) {
            likeButtonView.setEnabled(true);
        }
        updateBanEnable();
    }

    /**
     * 只有非频道、非广告时可以ban
     */
    private void updateBanEnable() {
        if (!FMPlayerUtils.getInstance().isChannel()) {
            if (!ServiceUtils.isAd()) {
                ban.setEnabled(true);
            } else {
                ban.setEnabled(false);
            }
        } else {
            ban.setEnabled(false);
        }
        L.d(TAG, "updateBanEnable()->");
    }

    /**
     * false hides both the carousel and the placeholder. true shows the carousel, and shows the
     * placeholder as well only when the service has no play list. onPanelSlide calls this with
     * true on every slide step.
     */
    private void updateCoverStatus(boolean isPlay) {
        if (carouselRecyclerView == null) {
            return;
        }
        if (isPlay) {
            carouselRecyclerView.setVisibility(View.VISIBLE);
            if (ServiceUtils.getPlayList() == null) {
                ivCoverDefault.setVisibility(View.VISIBLE);
            }
        } else {
            carouselRecyclerView.setVisibility(View.INVISIBLE);
            ivCoverDefault.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ivCoverDefault is used as the "views found" check. songOrder and songDetail are used without
     * their own null check here.
     */
    private void showNoDataStatus() {
        if (ivCoverDefault == null) {
            return;
        }
        ivCoverDefault.setVisibility(View.VISIBLE);
        songOrder.setVisibility(View.INVISIBLE);
        songDetail.setVisibility(View.INVISIBLE);

        skip.setEnabled(false);
        ban.setEnabled(false);
        songOffline.setEnabled(false);
        btnShare.setEnabled(false);
        likeButtonView.setEnabled(false);
        autoSeekBar.reset();
        autoSeekBar.setEnabled(false);
        icDownloadStatus.setVisibility(View.GONE);
        L.d(TAG, "showNoDataStatus()->");
    }

    /**
     * The pause icon shows while playing. The vPause overlay is visible only while paused.
     */
    private void updatePlayButton(boolean isPlaying) {
        if (ibPlayOrPause == null) {
            return;
        }
        ibPlayOrPause.setImageResource(isPlaying ? R.drawable.ic_player_list_pause : R.drawable.ic_player_list_play);
        ibPlayOrPause.requestLayout();
        vPause.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * Values 0, 1 and 2 each select their own selector drawable. Any other value keeps the current
     * icon.
     */
    private void updateSongOrderButton() {
        int state = SharePreferenceForSongListPlayOrder.getInstance().getOrder();
        if (songOrder != null) {
            LogUtils.d(TAG, "updateSongOrderButton()->" + state);
            switch (state) {
                case 0:
                    songOrder.setImageResource(R.drawable.action_order_default_selector);
                    break;
                case 1:
                    songOrder.setImageResource(R.drawable.action_order_random_selector);
                    break;
                case 2:
                    songOrder.setImageResource(R.drawable.action_order_cycle_selector);
                    break;
                default:
                    break;
            }
        }
    }

    // slide detail page
    private void initSongDetailFragment() {
        slidingUpPanel.setNextPageListener(new DragLayout.ShowNextPageNotifier() {
            @Override
            public void onDragNext() {
                // song detail page
                isExpandDown = true;
                ivExpandUp.setVisibility(View.INVISIBLE);
                ivExpandDown.setVisibility(View.VISIBLE);
                ivExpandDown.setImageAlpha(ALPHA_MAX);
                // Message 4 goes to the parent's sliding handler when the detail page opens.
                // onDragPrev sends 3.
                slidingHandler.sendEmptyMessage(4);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("view_type", 0);
                jsonObject.addProperty("song_id", ServiceUtils.getTrackId());
                StaticsUtils.recordEvent(getContext(), "song_detailpage_view", jsonObject);
            }

            @Override
            public void onDragPrev() {
                // playing surface
                isExpandDown = false;
                ivExpandUp.setVisibility(View.VISIBLE);
                ivExpandUp.setImageAlpha(ALPHA_MAX);
                ivExpandDown.setVisibility(View.INVISIBLE);
                slidingHandler.sendEmptyMessage(3);
            }

            @Override
            public void onDragChange(int dragValue) {
                // The fade runs six times faster than the usable height. For example, with 1920 px
                // screen height and a 60 px status bar, the maximum is 1860. A 155 px drag gives 1
                // - 155*6/1860 = 0.5, so alpha 127. Any drag of 310 px or more is clamped to 0.
                float maxPaddingBottom = MiscUtils.getScreenHeight() - MiscUtils.getStatusBarHeight();
                float value = Math.abs(dragValue);
                int alpha = (int)((1f - value * ALPHA_RATE / maxPaddingBottom) * ALPHA_MAX);
                if (alpha < 0) alpha = 0;
                if (isExpandDown) {
                    ivExpandDown.setImageAlpha(alpha);
                } else {
                    ivExpandUp.setImageAlpha(alpha);
                }
            }
        });
    }

    /**
     * The host activity must implement PlayActivityListener, or this cast throws
     * ClassCastException.
     */
    private void restorePlayStatus() {
        SongListPlayManager.getInstance().restorePlayList((PlayActivityListener) getActivity());
    }

    public void showLyric(boolean show) {
        // Repeated calls with the current state are ignored. Visibility itself changes in
        // LyricAnimatorAdapter, at the start of a fade-in and at the end of a fade-out.
        if (isLyricShow == show) {
            return;
        }

        isLyricShow = show;
        if (show) {

            StaticsUtils.recordEvent(getActivity(), "show_lyric");
            ImageUtils.startAlphaAnimation(lyricView, 0.2f, 1.0f,
                    getResources().getInteger(android.R.integer.config_shortAnimTime),
                    new LyricAnimatorAdapter(true));
            JsonObject props = new JsonObject();
            String sid = ServiceUtils.getTrackId();
            props.addProperty("song_id", sid);
            StaticsUtils.recordEvent(getContext(), "lyrics_view");
        } else {
            ImageUtils.startAlphaAnimation(lyricView, 1.0f, 0.2f,
                    getResources().getInteger(android.R.integer.config_shortAnimTime),
                    new LyricAnimatorAdapter(false));
        }
    }

    private boolean isLyricShow = false;

    /**
     * Both ids are needed to build the lyric cache key and the API request. If either is null, the
     * view is marked failed with no load.
     */
    private void updateLyric() {
        String sid = ServiceUtils.getTrackId();
        String ssid = ServiceUtils.getSSid();

        if (sid == null || ssid == null) {
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
            return;
        }
        startLoadLyric(sid, ssid);
    }

    /**
     * Any previous load is cancelled before starting, so loadLyricTask only refers to the newest
     * request.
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
     * The container and the view change together, because the container has its own fixed height
     * from iniPlayerComponent.
     */
    private void lyricVisibility(int visibility) {
        flLyric.setVisibility(visibility);
        lyricView.setVisibility(visibility);
    }

    /**
     * The fade is carried out in two steps. On show, the view becomes visible when the animation
     * starts so the fade-in can be seen, and the lyrics load when it ends. On hide, the view is
     * removed only at the end of the fade-out.
     */
    private class LyricAnimatorAdapter extends AnimatorListenerAdapter {

        private final boolean show;

        public LyricAnimatorAdapter(boolean show) {
            this.show = show;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (show) {
                lyricVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (show) {
                if (slidingHandler != null) {
                    // Message 1 carries rlPlayer when the lyrics open, and carries the root view
                    // when they close.
                    Message message = slidingHandler.obtainMessage(1, rlPlayer);
                    slidingHandler.sendMessage(message);
                }
                rlPlayer.setEnabled(false);
                updateLyric();
            } else {
                if (slidingHandler != null) {
                    Message message = slidingHandler.obtainMessage(1, getView());
                    slidingHandler.sendMessage(message);
                }
                // The fade-out leaves the view at 0.2 alpha. This resets it before the view goes
                // GONE, and the lyric tick is stopped as well.
                lyricView.setAlpha(1f);
                lyricVisibility(View.GONE);
                mHandler.removeMessages(MSG_UPDATE_TIME);
            }
        }
    }

    /**
     * Loads lyrics for one sid/ssid pair. It uses a local file cached under sid + ssid, and falls
     * back to the API, saving the result, when the cache is empty.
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
            // The view is cleared only when both ids differ from the ones it shows. For example,
            // the same sid with a new ssid keeps the old text until setLyric replaces it.
            if (!TextUtils.equals(sid, lyricView.getSid())
                    && !TextUtils.equals(ssid, lyricView.getSsid())) {
                lyricView.clear();
            }
        }

        @Override
        public Lyric call() throws Exception {
            // The key is the two ids joined as strings; for example, "12" and "34" give "1234".
            String localKey = sid + ssid;
            String localLyric = FileUtils.getLyric(localKey);

            if (TextUtils.isEmpty(localLyric)) {
                // If the API throws, or returns null so that reading .lyric throws
                // NullPointerException, the failure reaches onException.
                Lyric remoteLyric = newFMApi.getLyric(sid, ssid);

                FileUtils.saveLyric(localKey, remoteLyric.lyric);
                return remoteLyric;
            } else {
                Lyric lyric = new Lyric();
                lyric.lyric = new String(localLyric);

                return lyric;
            }
        }

        @Override
        protected void onSuccess(Lyric lyricInfo) throws Exception {
            lyricView.setLoadingState(LyricView.LoadingState.Success);

            // The parser gets the current track name and duration, and the view gets the live
            // position so it can open on the current line.
            PlayListItem item = new PlayListItem(ServiceUtils.getTrackName(), ServiceUtils.getDuration(), false);
            final LyricParser parser = new LyricParser(lyricInfo.lyric, item);
            lyricView.setLyric(parser, sid, ssid, ServiceUtils.getPosition());

            long playerPosition = ServiceUtils.getPosition();
            if (playerPosition > 0) {
                lyricView.updateIndex(playerPosition);
            }

            lyricView.invalidate();
            // Old tick messages are removed before one new tick is posted, so finishing a load
            // does not stack a second tick loop.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, MSG_UPDATE_TIME_INTERVAL);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }

    }

    /**
     * The lyric tick moves the highlight using the duration stored by updateState. It stops
     * re-posting once the service reports a negative position.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    long pos = ServiceUtils.getPosition();
                    if (pos >= 0) {
                        doUpdateTimeUI(pos, duration);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME),
                                MSG_UPDATE_TIME_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private long duration;

    /**
     * Tapping the lyrics closes them with the fade-out animation.
     */
    private final LyricView.SingleTapUpListener singleTapUpListener = new LyricView.SingleTapUpListener() {
        @Override
        public void onSingleTapUp() {
            showLyric(false);
        }
    };

    @Override
    public void onClick(View view) {
        if (view == songOrder) {
            changeSongOrder(true);
        } else if (view == songDetail) {
            UIUtils.startTempSongListActivity(getContext());
            JsonObject jsonObject = new JsonObject();
            StaticsUtils.recordEvent(getContext(), "song_more_click", jsonObject);
        } else if (view == songOffline) {
            OfflineDialogUtil.INSTANCE.checkCopyRight(getActivity(), () -> {
                String sid = ServiceUtils.getTrackId();
                if (sid == null || sid.isEmpty()) {
                    LogUtils.e(TAG, "song's id NOT exist!");
                } else if (needToDownload(sid) && canDownloadSong(ServiceUtils.getPlaybackListType())) {
                    download();
                }
            });
        } else if (view == skip) {
            // Pausing the seek bar stops its movement until the next start event resumes it.
            doNext();
            autoSeekBar.pause();
        } else if (view == ban) {
            // Channel-type lists ban the current song. Every other list type steps back to the
            // previous song. Either way playback resumes and the seek bar is paused and disabled
            // until new metadata arrives.
            updateButtonEnableStateWhenSongSwitched(false);
            int type = ServiceUtils.getPlaybackListType();
            switch (type) {
                case MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL:
                case MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL:
                case MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL:
                case MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE:
                    ServiceUtils.ban();
                    break;
                default:
                    ServiceUtils.prev();
                    break;
            }
            if (!ServiceUtils.isPlaying()) {
                ServiceUtils.play();
            }
            autoSeekBar.pause();
            disableControl();
        } else if (view == tvSongTitle) {
            StaticsUtils.recordEvent(FMApp.getFMApp(), "PlayEnteredSongPage");
            seeSongDetail();
        } else if (view == tvArtist) {
            StaticsUtils.recordEvent(FMApp.getFMApp(), "PlayEnteredArtistPage");
            seeArtistDetail();
        } else if(view == ibPlayOrPause) {
            // While playing, onPlayClick pauses. Otherwise onPauseClick starts playback,
            // restarting the service first if needed.
            if(ServiceUtils.isPlaying()) {
                onPlayClick();
            } else {
                onPauseClick();
            }
        }
        else if(view == btnShare){
            share();
        } else if (view == btnMore) {
            showMore();
        }
    }

    private void share() {
        int playListId = ServiceUtils.getPlayListId();
        // A play list id of -1 means there is no list to share, so no dialog opens.
        if (playListId == -1) {
            return;
        }
        ShareData shareData = new ShareData();
        int type = ServiceUtils.getPlaybackListType();
        shareData.playListId = playListId;
        shareData.playListType = ServiceUtils.getPlaybackListType();
        shareData.playListName = ServiceUtils.getPlayListTitle();
        shareData.sid = ServiceUtils.getTrackId();
        shareData.ssid = ServiceUtils.getSSid();
        shareData.trackName = ServiceUtils.getTrackName();
        shareData.trackCoverUrl = ServiceUtils.getCoverUrl();
        shareData.playListCover = playbackListManager.getCover();
        shareData.artistName = ServiceUtils.getArtistName();
        shareData.trackUrl = ServiceUtils.getRemoteTrackUrl();

        int shareFrom;
        // Channel and collected-channel lists share with source 1, unless they are the heart or
        // personal play list. Everything else uses source 3.
        if ((type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL || type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL)
                && shareData.playListId != PlaybackListManager.HEART_PLAYLIST_ID && shareData.playListId != PlaybackListManager.PERSONAL_PLAYLIST_ID) {
            shareFrom = 1;
        } else {
            shareFrom = 3;
        }

        new ShareDialog(getActivity(), shareData, shareFrom).show();
    }

    /**
     * Cycles the order 0 → 2 → 1 → 0, with an optional toast for each step. Any other stored value
     * saves -1, and updateCarouselData then leaves the carousel unchanged. The order is read from
     * SharePreferenceForSongListPlayOrder and saved through SongListPreUtils. The order icon is
     * refreshed only when BUS_ID_PLAY_ORDER_CHANGE arrives.
     */
    private void changeSongOrder(boolean isToast) {
        int newOrder = -1;
        int state = SharePreferenceForSongListPlayOrder.getInstance().getOrder();
        switch (state) {
            case 0:
                newOrder = 2;
                if (isToast) {
                    Toaster.show(getString(R.string.play_programme_single));
                }
                break;
            case 1:
                newOrder = 0;
                if (isToast) {
                    Toaster.show(getString(R.string.play_programme_default));
                }
                break;
            case 2:
                newOrder = 1;
                if (isToast) {
                    Toaster.show(getString(R.string.play_programme_random));
                }
                break;
        }
        SongListPreUtils.savePlayOrder(newOrder);
        updateCarouselData();
    }

    /**
     * Returns true only for a non-empty id that is neither downloaded nor queued. A toast covers
     * each of those two cases, and a null or empty id returns false without one. The offline path
     * calls this twice, once in onClick and once in download.
     */
    private boolean needToDownload(String sid) {
        if (sid != null && !sid.isEmpty()) {
            if (downloaderManagerNew.isSongDownloaded(sid)) {
                Toaster.show("歌曲已经离线");
            } else if (downloaderManagerNew.isSongInDownloadQueue(sid)) {
                Toaster.show("歌曲已添加到离线队列中...");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike initPlayListData, this rebuilds PlayListManager's ordered or random list before
     * handing it to the carousel, so a change of order takes effect at once.
     */
    private void updateCarouselData() {
        int order = SongListPreUtils.getPlayOrder();
        switch (order) {
            case 0:
            case 2:
                updateDefaultList();
                break;
            case 1:
                updateRandomList();
                break;
        }
    }

    private void updateDefaultList() {
        PlayListManager.getInstance().doDefaultList();
        carouselViewPresenter.setSongs(PlayListManager.getInstance().getSongList());
        carouselViewPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
    }

    private void updateRandomList() {
        PlayListManager.getInstance().doRandom();
        carouselViewPresenter.setSongs(PlayListManager.getInstance().getRandomPlayList());
        carouselViewPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
    }

    private void seeSongDetail() {
        Songs.Song currentSong = ServiceUtils.getSongInfo();
        if (currentSong != null) {
            // The ids passed come from the service, not from currentSong, which serves only as the
            // null check.
            UIUtils.startSingleSongActivity(getActivity(), ServiceUtils.getTrackId(), ServiceUtils.getSSid(), 1);
        }
    }

    /**
     * Uses the song's parsed singers if they exist. Otherwise it parses singerJson with Gson and
     * stores the result on the song, so the next tap skips parsing. An empty or unparseable value
     * shows a toast.
     */
    private void seeArtistDetail() {
        Songs.Song song = ServiceUtils.getSongInfo();
        if (song == null) {
            return;
        }
        List<Singer> singers = song.singers;
        if (singers != null) {
            chooseArtist(singers);
        } else {
            String singerJson = song.singerJson;
            if (!TextUtils.isEmpty(singerJson)) {
                List<Singer> parsedSingers = FMApp.getFMApp().getGson().fromJson(singerJson,
                        new TypeToken<List<Singer>>() {}.getType());
                if (parsedSingers != null) {
                    song.singers = parsedSingers;
                    chooseArtist(parsedSingers);
                } else {
                    Toaster.show("艺术家信息获取失败");
                }
            } else {
                Toaster.show("艺术家信息获取失败");
            }
        }
    }

    /**
     * With exactly one singer, that artist opens directly. Any other count, including zero, goes
     * through the choice dialog.
     */
    private void chooseArtist(List<Singer> artists) {
        if (artists.size() == 1) {
            seeArtist(0, artists);
        } else {
            final ArtistChooseDialog chooseDialog = new ArtistChooseDialog(getActivity(), Converter.convertSingerToSimilarArtists(artists));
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
     * Nothing opens for a null singer or an empty id.
     */
    private void seeArtist(int position, List<Singer> data) {
        Singer singer = data.get(position);
        if (singer != null) {
            String singerId = singer.id;
            if (singerId != null && !singerId.isEmpty()) {
                UIUtils.startArtistActivity(getActivity(), false, singerId, -1);
            }
        }
    }

    /**
     * Pausing clears all mHandler messages, which stops the lyric tick. The bus event is posted
     * even if nothing was playing.
     */
    @Override
    public void onPlayClick() {
        if (ServiceUtils.isPlaying()) {
            ServiceUtils.pause();
            mHandler.removeCallbacksAndMessages(null);
        }
        postPauseButtonClickEvent();
    }

    private void postPauseButtonClickEvent() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PAUSE_BUTTON_CLICK));
    }

    @Override
    public void onPauseClick() {
        // If the service is gone, playback is deferred to the connection callback and the service
        // is restarted. The bus event is posted at once either way.
        if (!ServiceUtils.hasPlaybackService()) {
            activityListener.setConnectedListener(new ServiceConnectedListener() {
                @Override
                public void call() {
                    doPauseClickConnected();
                }
            });
            activityListener.onRestartService();
        } else {
            doPauseClickConnected();
        }
        postPauseButtonClickEvent();
    }

    /**
     * Pending tick messages are dropped here, and the tick restarts from updateState or a finished
     * lyric load.
     */
    private void doPauseClickConnected() {
        ServiceUtils.play();
        mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    /**
     * A whitelist of playback list types that allow offline download. Unlike
     * canShowOrderAndDetailButton, it includes the channel and collected-channel types.
     */
    private boolean canDownloadSong(int type) {

        return (type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_ARTIST_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART);
    }

    private void download() {
        final Songs.Song song = ServiceUtils.getSongInfo();
        int type = ServiceUtils.getPlaybackListType();

        // Local playback and a missing song info do nothing, and no download event is recorded for
        // them. Without network only a toast is shown, but the event is still recorded.
        if (song != null && type != MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL) {
            boolean netWorkOK = NetworkManager.isConnected(getActivity());
            if (netWorkOK) {
                if (!needToDownload(song.sid)) {
                    return;
                }
                // When the check returns false, this method stops. The download then happens only
                // if OfflineUtils invokes the doDownloadTask callback passed in.
                if (!OfflineUtils.checkAvailableOffline(song, getActivity(), () -> doDownloadTask(song))) {
                    return;
                }
                doDownloadTask(song);
            } else {
                Toaster.show(getString(R.string.check_net_work));
            }
            StaticsUtils.recordEvent(getActivity(), "download_song", song.sid);
        }
    }

    private void doDownloadTask(Songs.Song song) {
        new AddToDownloadTask(song).execute();
    }

    /**
     * Adds a song to the download queue off the main thread. The returned status code is mapped to
     * a toast in onSuccess.
     */
    class AddToDownloadTask extends SafeAsyncTask<Integer> {

        private final Songs.Song song;

        public AddToDownloadTask(Songs.Song song) {
            this.song = song;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public Integer call() throws Exception {

            try {
                // -1 is reserved for "no free space", and onSuccess maps it to its own message.
                if (!OfflineUtils.hasFreeSpace(getActivity())) {
                    return -1;
                }
                // A null or non-numeric kbps throws NumberFormatException. That is caught, and the
                // code falls through to queueing the original song, as it does when the bitrate
                // already matches.
                int kbrate = Integer.parseInt(song.kbps);
                // If the song's bitrate differs from the offline quality, a fresh URL is fetched
                // at that quality and a copy of the song is queued. For example, kbps "128" with
                // offline quality 320 queues a copy with kbps "320". This path passes no success
                // callback, so the download badge is not updated through it.
                if (kbrate != qualityManager.getOfflineKbps()) {
                    String uri = newFMApi.getSongUrl(song.sid, song.ssid, qualityManager.getOfflineKbps());
                    Songs.Song offlineSong = new Songs.Song();
                    offlineSong.kbps = String.valueOf(qualityManager.getOfflineKbps());
                    offlineSong.url = uri;
                    offlineSong.updateTime = System.currentTimeMillis();

                    offlineSong.title = song.title;
                    offlineSong.aid = song.aid;
                    offlineSong.album = song.album;
                    offlineSong.albumtitle = song.albumtitle;
                    offlineSong.artist = song.artist;
                    offlineSong.company = song.company;
                    offlineSong.length = song.length;
                    offlineSong.like = song.like;
                    offlineSong.offline = song.offline;
                    offlineSong.picture = song.picture;
                    offlineSong.publicTime = song.publicTime;
                    offlineSong.ratingAvg = song.ratingAvg;
                    offlineSong.sid = song.sid;
                    offlineSong.ssid = song.ssid;
                    offlineSong.subtype = song.subtype;
                    offlineSong.status = song.status;
                    offlineSong.singers =song.singers;
                    return downloaderManagerNew.addDQSong(offlineSong);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return downloaderManagerNew.addDQSong(song,
                    new DownloaderManagerNew.OfflineSuccess() {
                        @Override
                        public void offlineSuccess() {
                            LogUtils.e("offlineSuccess===");
                            updateOfflineState(STATE_OFFLINE_ED);
                        }
                    });
        }

        @Override
        protected void onSuccess(Integer status) throws Exception {
            L.e("onSuccess", "onSuccess===>" + status);
            // Status codes 0, 1, 2 and -1 each show their string resource. Any other value shows
            // nothing.
            if (status == 0) {
                Toaster.showShort(getActivity(), R.string.already_in_offline_list);
            } else if (status == 1) {
                Toaster.showShort(getActivity(), R.string.error_insert_to_offline_list);
            } else if (status == 2) {
                Toaster.showShort(getActivity(), R.string.download_state_running);
            } else if (status == -1) {
                Toaster.showShort(getActivity(), R.string.error_download_no_free_space);
            }
        }
    }

    public void onPanelExpanded(View panel) {
        fadeChangeText(1f);
        L.d(TAG, "onPanelExpanded->slidingState:");
    }

    /**
     * Collapsing closes open lyrics with the fade-out, then refreshes the title and artist text.
     */
    public void onPanelCollapsed(View panel) {
        if (isLyricShow) {
            showLyric(false);
        }
        fadeChangeText(0f);
        L.d(TAG, "onPanelCollapsed->slidingState:");
    }

    // 滑动距离百分比
    private float currentSlideOffset;
    /**
     * The offset is kept for the next doUpdateMeta. Any slide while lyrics are visible hides them
     * at once without animation, and sends the same message 1 with the root view that the fade-out
     * sends.
     */
    public void onPanelSlide(View panel, float slideOffset) {
        currentSlideOffset = slideOffset;
        if (lyricView != null && lyricView.getVisibility() == View.VISIBLE) {
            Message message = slidingHandler.obtainMessage(1, getView());
            slidingHandler.sendMessage(message);
            lyricVisibility(View.GONE);
            isLyricShow = false;
        }

        updateAlphaOnSlide(slideOffset);
        updatePositionOnSlide(slideOffset);
        updateCoverStatus(true);
    }

    // slide panel layout change, update middle ui
    private void updatePositionOnSlide(float slideOffset) {
        if (slidingUpPanel == null) {
            return;
        }
        // At offset 0 the header is made invisible rather than transparent.
        if (slideOffset == 0) {
            this.flHeaderContainer.setVisibility(View.INVISIBLE);
        } else {
            this.flHeaderContainer.setVisibility(View.VISIBLE);
        }

        float value = 1f - slideOffset;
        this.flHeaderContainer.setAlpha(1f - value * 1);
        this.rlSongTitleAndArtist.setAlpha(1f - value * 6);
        this.llPlayerButtonBar.setAlpha(1f - value * 6);
        viewNavigationIndicator.setAlpha(slideOffset);
        slidingUpPanel.setAlpha(slideOffset * 6);
        slidingUpPanel.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Splits the height left below the cover into 11 equal parts. It subtracts the screen width,
     * the action bar, the title, the artist margin and height, and both button bars from
     * containerHeight. Then it adds back one image margin. For example, 2000 - 1080 - 150 - 60 -
     * 10 - 40 - 200 - 150 = 310, plus 40 gives 350, and 350/11 gives 31. The title then gets 3
     * parts minus the image margin (53), and each button bar gets 2 parts (62).
     */
    private void relocation() {
        // 根据不同型号的手机自适应UI
        if (isRelocation) {
            return;
        }

        // containerHeight stays 0 until onLayoutChange first runs, so a call from onResume before
        // that works from zero height.
        float availableSpace = containerHeight;
        // cover
        int headerContainerY = MiscUtils.getScreenWidth();
        L.d(TAG, "relocation()->headerContainerY" + headerContainerY);
        availableSpace -= headerContainerY;
        // action bar
        availableSpace -= getResources().getDimension(R.dimen.action_bar_height);

        // song title
        float rlSongTitleAndArtistHeight = getResources().getDimension(R.dimen.player_detail_title_height);
        availableSpace -= rlSongTitleAndArtistHeight;

        // artist
        float tvArtistMarginTop = getResources().getDimension(R.dimen.player_artist_margin_top);
        availableSpace -= tvArtistMarginTop;
        float tvArtistHeight = getResources().getDimension(R.dimen.player_detail_artist_height);
        availableSpace -= tvArtistHeight;

        // button bar
        llPlayerButtonBarHeight = getResources().getDimension(R.dimen.player_detail_bar);
        L.d(TAG, "relocation()->llPlayerButtonBarHeight" + llPlayerButtonBarHeight);
        availableSpace -= llPlayerButtonBarHeight;
        // button more bar
        float btnPlayerButtonBarHeight = getResources().getDimension(R.dimen.player_detail_more_bar);
        L.d(TAG, "relocation()->btnPlayerBtnBar" + btnPlayerButtonBarHeight);
        availableSpace -= btnPlayerButtonBarHeight;
        float avgDividedMargin = availableSpace + getResources().getDimension(R.dimen.player_image_margin);
        L.d(TAG, "relocation()->blank" + avgDividedMargin);
        avgDividedMargin = (int) (avgDividedMargin / 11);

        RelativeLayout.LayoutParams tvSongTitleParams = (RelativeLayout.LayoutParams) tvSongTitle.getLayoutParams();
        tvSongTitleParams.setMargins(0, (int) (avgDividedMargin * 3 - getResources().getDimension(R.dimen.player_image_margin)), 0, 0);
        ConstraintLayout.LayoutParams llPlayerButtonBarParams = (ConstraintLayout.LayoutParams) llPlayerButtonBar.getLayoutParams();
        llPlayerButtonBarParams.setMargins(0, (int) (avgDividedMargin * 2), 0, 0);
        ConstraintLayout.LayoutParams llBottomButtonsParams = (ConstraintLayout.LayoutParams) llBottomButtons.getLayoutParams();
        moreBarMarginTop = (int) (avgDividedMargin * 2);
        llBottomButtonsParams.setMargins(0, moreBarMarginTop, 0, 0);

        // The guard is set before requestLayout, so a later onResume does not recompute until a
        // height change resets it.
        isRelocation = true;
        tvSongTitle.requestLayout();
        llPlayerButtonBar.requestLayout();
        llBottomButtons.requestLayout();

        int sliderMarginTop = getArguments().getInt("slidingLayoutMarginTop");
        ConstraintLayout.LayoutParams upLayoutParams = (ConstraintLayout.LayoutParams) ivExpandUp.getLayoutParams();
        // The up arrow sits 20dp plus the slidingLayoutMarginTop argument above the bottom edge.
        upLayoutParams.bottomMargin = DisplayUtils.dip2px(getActivity(), 20) + sliderMarginTop;
        ivExpandUp.requestLayout();
    }

    private MenuDialog menuDialog;
    private void showMore() {
        // Tapping More while the menu is open dismisses it instead of stacking a second dialog.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            return;
        }

        menuDialog = new MenuDialog(getActivity(), initMenuIds());
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int itemId) {
                // Each menu id runs its action; for example, 13 opens the time setting and 15 adds
                // the song to a list. initMenuIds supplies the ids the dialog offers. Every click
                // closes the menu with its animation.
                switch (itemId) {
                    case 13:
                        showTimeSettingDialog();
                        break;
                    case 12:
                        showLyric(true);
                        break;
                    case 15:
                        addSongs(ServiceUtils.getSongInfo());
                        break;
                    case 3:
                        doBan();
                        break;
                    case 8:
                        StaticsUtils.recordEvent(FMApp.getFMApp(), "PlayExpandEnteredSongPage");
                        seeSongDetail();
                        break;
                    case 7:
                        StaticsUtils.recordEvent(FMApp.getFMApp(), "PlayExpandEnteredArtistPage");
                        seeArtistDetail();
                        break;
                    case 11:
                        StaticsUtils.recordEvent(getActivity(), "PlayExpandEnteredAlbumPage");
                        UIUtils.startAlbumActivity(getActivity(), ServiceUtils.getSongInfo().release.id, ServiceUtils.getSongInfo().release.ssid, 1);
                        break;
                    case 2:
                        share();
                        break;
                    default:
                        break;
                }
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();

    }

    private void addSongs(Songs.Song songInfo) {
        // The add screen receives a one-element list holding the current song's id.
        ArrayList<String> list = new ArrayList<String>(1);
        list.add(songInfo.sid);
        UIUtils.startBatchOperateAddActivity(getContext(), list);
    }

    /**
     * Follows the same switch pattern as doNext, but bans the current song: controls stay off
     * until the next meta change, and playback resumes if paused.
     */
    private void doBan() {
        updateButtonEnableStateWhenSongSwitched(false);
        ServiceUtils.ban();
        if (!ServiceUtils.isPlaying()) {
            ServiceUtils.play();
        }
        disableControl();
    }

    private void showTimeSettingDialog() {
        final TimeSettingDialog timeSettingDialog = new TimeSettingDialog(getActivity());
        timeSettingDialog.setOnButtonClicked(new TimeSettingDialog.OnButtonClicked() {
            @Override
            public void clicked(int buttonId, int timeType) {
                // Only button 1 starts the timer. Every button closes the dialog.
                if (buttonId == 1) {
                    startTime(timeType);
                }
                timeSettingDialog.dismissWithAnimation();
            }
        });
        timeSettingDialog.show();
    }

    /**
     * A positive type is taken as a length in milliseconds and handed to TimingManager with the
     * current time as its start. The stat value is in whole minutes; for example, 1800000 gives
     * "30".
     */
    private void startTime(int type) {

        if (type > 0) {
            long startSecond = System.currentTimeMillis();
            timingManager.start(getActivity(), startSecond, type);
            StaticsUtils.recordEvent(getActivity(), "quit_on_time", String.valueOf(type / 1000 / 60));
        }
    }

    private void cancelTimeSetting() {
        handler.removeCallbacksAndMessages(null);
        timingManager.stop(getActivity());
    }

    private final int MESSAGE_WHAT_TIMING = 0;
    /**
     * Computes the remaining whole seconds as start + duration - now. For example, with a 1800000
     * ms timer, 600000 ms after the start it computes 1200. It then re-posts itself every second
     * until its messages are removed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long st = timingManager.getStartMilliSecond();
            long wait = timingManager.getDuration();
            long delta = (st + wait - System.currentTimeMillis()) / 1000;
            MiscUtils.makeTimeString(getActivity(), delta);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_TIMING, 1000);
        }
    };

    /**
     * true starts the one-second countdown loop, and false stops it by clearing the handler.
     */
    private void updateTimeSetting(boolean isChecked) {
        if (isChecked) {
            handler.sendEmptyMessage(MESSAGE_WHAT_TIMING);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only ids 13 and 15 are offered.
     */
    private List<Integer> initMenuIds() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(13);
        ids.add(15);
        return ids;
    }

    @Override
    public void onDestroyView() {
        if (loadLyricTask != null) {
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        FMBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only llBottomButtons registers this listener. The panel height is read on each of its
        // layout changes.
        switch (v.getId()) {
            case R.id.llBottomButtons:
                containerHeight = slidingUpPanel.getHeight();
                // Comparing with the last height is what stops a loop. relocation calls
                // requestLayout, which triggers this callback again, and updateLayoutParams resets
                // the guard each time.
                if (lastContainerHeight != containerHeight) {
                    lastContainerHeight = containerHeight;
                    updateLayoutParams();
                }
                break;
            default:
                break;
        }

    }

    private int containerHeight = 0;
    private int lastContainerHeight = 0;

    private void showNoNetDialog() {
        UIUtils.startDialogActivity();
    }

    /**
     * Offline states handled by updateOfflineState, with values 1, 2 and 3.
     */
    private final int STATE_NO_OFFLINE = 1;// 没有离线
    private final int STATE_OFFLINE_ING = 2;// 正在离线
    private final int STATE_OFFLINE_ED = 3;// 已经离线

    /**
     * The drag container for the player and the detail page. Several alpha and position helpers
     * return early while it is null.
     */
    DragLayout slidingUpPanel;
    View viewNavigationIndicator;
}
