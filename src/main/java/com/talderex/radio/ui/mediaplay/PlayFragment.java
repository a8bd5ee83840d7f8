/*
 * Hosts the sliding player panel. It has a mini bar with play/pause and like buttons over two
 * swipeable track lists, one for channel mode and one for song-list mode, and a full child player
 * fragment placed in fl_player. FMBus events reach onEventMainThread, which refreshes the buttons,
 * lists and child fragment, while user actions go to ServiceUtils. The host panel reports its
 * state through onPanelExpanded, onPanelCollapsed and onPanelSlide, and this fragment sends
 * requests back through the Handler given to setSlidingFragmentHandler. The bottom bar's position,
 * alpha and scale follow the slide offset and the measured height of the root view.
 */
package com.talderex.radio.ui.mediaplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.OnToggleListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.fragment.ChannelPlayerFragment;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.newview.utils.ActivityUtils;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.FMPlayerUtils;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.utils.SongListPreUtils;
import com.talderex.radio.newview.utils.SongUtils;
import com.talderex.radio.newview.view.LottieLikeButton;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MySpinSdkUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.RateUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.utils.cosmos.SystemUtils;
import com.talderex.radio.view.playervp.ChannelPlayListPresenter;
import com.talderex.radio.view.playervp.DataPresenter;
import com.talderex.radio.view.playervp.DragPagerSnapHelper;
import com.talderex.radio.view.playervp.DragRecyclerView;
import com.talderex.radio.view.playervp.ExpansionListener;
import com.talderex.radio.view.playervp.GetDataListener;
import com.talderex.radio.view.playervp.PlayListPresenter;

public class PlayFragment extends BasePlayFragment implements
        View.OnClickListener, OnToggleListener, View.OnLayoutChangeListener {

    private static final String TAG = "PlayFragment";

    /**
     * Set by initHasDataStatus, so the like icon is taken from the service only on the first cover
     * refresh.
     */
    private boolean isInitHasData = false;
    private boolean isDoingFavAnim = false;

    FrameLayout flRootView, flPlayer;
    /**
     * updatePlayerFragment nulls the fragment for the other mode whenever it replaces the child in
     * fl_player.
     */
    private ChannelPlayerFragment mChannelFragment;
    private PlayerFragment mPlayerFragment;
    private boolean channelLiked = false;

    RelativeLayout mTip;
    /**
     * Supplied by the host panel. Taps on either mini list send message 0, and resetting an empty
     * play list sends message 2, so it must be set before either can happen.
     */
    Handler slidingHandler;
    private BroadcastReceiver mShareSongReceiver;
    private FMApi newFMApi;
    private PlaybackListManager mPlaybackListManager;
    /**
     * Broadcast action that shows the share tip. The receiver for it is registered on the host
     * activity in onCreate.
     */
    public static final String SHARE_SONG = "SHARE_SONG";
    private NetworkOpenTipDialog networkOpenTipDialog;

    private View mParentView;
    private DragRecyclerView channelRecyclerView;
    private RelativeLayout rlBottomBar, rlBottomBarBg;
    private GetDataListener<Songs.Song> dataListener;
    private ChannelPlayListPresenter channelPlayListPresenter;
    private PlayListPresenter playListPresenter;
    private DragRecyclerView listRecyclerView;
    private ImageView ivMiniPlay;
    private LottieLikeButton ivMiniRedHeart;
    private float currentSlideOffset = 0f;
    private SlidingState slidingState;
    /**
     * Height of flRootView from the latest layout pass. It is the distance the bottom bar travels
     * between collapsed and expanded.
     */
    private int containerHeight = 0;
    private int lastContainerHeight = 0;
    /**
     * Offset last applied by updatePositionOnSlide. onLayoutChange re-applies it when a layout
     * pass keeps the same height.
     */
    private float lastSlideOffset;

    /**
     * Vertical growth of the bar background per unit of offset. At offset 0.1 its scaleY is 0.1 *
     * 40 + 1 = 5.
     */
    private static final float SCALE_RATE = 40;// 缩放因子
    /**
     * Fades the bottom bar fast: at offset 1/6 its alpha reaches 1 - (1/6) * 6 = 0.
     */
    private static final int ALPHA_RATE = 6;

    /**
     * Expand and Collapse are set by the panel callbacks and initially from the isExpanded
     * argument. Slide is set on every drag step and stays until one of the other callbacks
     * arrives.
     */
    enum SlidingState{
        Expand,Collapse,Slide
    }

    /**
     * isExpanded sets the starting sliding state in setPlayerOnclick. slidingLayoutMarginTop is
     * forwarded to PlayerFragment, and needInitializeFloatingViews is read back by
     * needInitializeFloatingViews().
     */
    public static PlayFragment newInstance(boolean isExpanded, boolean needInitializeFloatingViews, int slidingLayoutMarginTop) {
        PlayFragment playFragment = new PlayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isExpanded", isExpanded);
        bundle.putBoolean("needInitializeFloatingViews", needInitializeFloatingViews);
        bundle.putInt("slidingLayoutMarginTop", slidingLayoutMarginTop);
        playFragment.setArguments(bundle);
        return playFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App-wide API and playback list manager, used by the share tip and by CollectChannel.
        newFMApi = FMApp.getFMApp().getFmApi();
        mPlaybackListManager = FMApp.getFMApp().getPlaybackListManager();

        // mTip is only assigned in onCreateView, so a SHARE_SONG broadcast is handled correctly
        // only once the view exists.
        mShareSongReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SHARE_SONG)) {
                    mTip.setVisibility(View.VISIBLE);
                    Button button = (Button) mTip.findViewById(R.id.btnSee);
                    // Both click listeners are set again on each broadcast, replacing the ones
                    // from an earlier broadcast.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mTip.setVisibility(View.GONE);
                            // Describes the current shared play list using the service's list id
                            // and length plus the manager's cover, collected flag and creator
                            // name. It then opens the shared-songs screen with it.
                            SimpleProgramme simpleProgramme = new SimpleProgramme();
                            simpleProgramme.id = ServiceUtils.getPlayListId();
                            simpleProgramme.title = getString(R.string.programme_detail_share);
                            simpleProgramme.songsCount = ServiceUtils.getPlayListLength();
                            simpleProgramme.cover = mPlaybackListManager.getCover();
                            simpleProgramme.type = 12;
                            simpleProgramme.isCollected = mPlaybackListManager.isCollected();
                            simpleProgramme.creator = new Creator();
                            simpleProgramme.creator.name = mPlaybackListManager.getCreator();
                            UIUtils.startMySharedSongsActivity(getActivity(), true, simpleProgramme);
                        }
                    });
                    ImageView close = (ImageView) mTip.findViewById(R.id.ivClose);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTip.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        // The receiver is registered on the activity, so onDestroy unregisters it there. The FMBus
        // registration keeps onEventMainThread receiving events until onDestroy.
        registerShareSongReceiver();
        FMBus.getInstance().register(this);
    }

    private void showRateDialog() {
        // RateUtils alone decides whether the prompt is due; when it is not, nothing is shown.
        if (!RateUtils.needShowDialog(getActivity())) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_rate_tip))
                .setShowTitle(false)
                .setHasCancelOk(true)
                .setCancelable(false)
                .setNeutral(getString(R.string.dialog_rate_button_feedback))
                .setCancel(getString(R.string.dialog_rate_button_cancel))
                .setOk(getString(R.string.dialog_rate_button_rate))
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        // Each handled result marks the dialog as shown, so it is not offered
                        // again after rating, postponing or giving feedback.
                        switch (resultCode) {
                            case -1: //rate
                                RateUtils.rate(getActivity());
                                RateUtils.setRateDialogHasShowed(getActivity());
                                break;

                            case 0://later
                                RateUtils.setRateDialogHasShowed(getActivity());
                                break;

                            case 1://feedback
                                UIUtils.startFeedbackActivity(getActivity());
                                RateUtils.setRateDialogHasShowed(getActivity());
                                break;
                        }
                    }
                })
                .create()
                .show(getActivity());
    }

    /**
     * Receives each event posted on FMBus after the registration in onCreate. Ids not listed here
     * are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                clearPlayList();
                break;
            case FMBus.BUS_ID_SHOW_RATE_DIALOG:
                LogUtils.e(TAG, "onEventMainThread->showRateDialog()");
                LogUtils.e(TAG, "isTopActivity===>" + SystemUtils.isTopActivity(getActivity().getClass().getName()));
                // The rate prompt is dropped, not deferred, when the host activity is not on top.
                if (!SystemUtils.isTopActivity(getActivity().getClass().getName())) {
                    return;
                }
                showRateDialog();
                break;
            case FMBus.BUS_ID_PLAYER_START:
                updatePlayButton(true);
                break;
            case FMBus.BUS_ID_PLAYER_PAUSE:
                updatePlayButton(false);
                break;
            case FMBus.BUS_ID_META_CHANGE:
            case FMBus.BUS_ID_SKIP_ERROR_SONG:
                // A normal track change and a skip past a failing song refresh the mini player the
                // same way.
                metaChange();
                break;
            case FMBus.BUS_ID_PLAY_MOBILE_NET_CLOSED:
                // Playback is paused first. Only the OK button in the dialog restarts it, through
                // openCurrentAndNext.
                ServiceUtils.pause();
                showOpenMobileNet();
                break;
            case FMBus.BUS_ID_PLAY_NET_NONE:
                showNoNetDialog();
                break;
            case FMBus.BUS_ID_UPDATE_CHANNEL_SONG_FAV_STATUS:
            case FMBus.BUS_ID_UPDATE_LIST_SONG_FAV_STATUS:
            case FMBus.BUS_ID_PLAY_OF_PROGRAMME:
                // Like-status changes only redraw the heart from the service state, without
                // animation.
                doUpdateLikeButton(ServiceUtils.isLiked());
                break;
            case FMBus.BUS_ID_SONG_LIST_CHANGE:
            case FMBus.BUS_ID_PLAY_FROM_RANDOM:
                // A changed or reshuffled list rebuilds the mini list data without touching the
                // child fragment.
                initPlayListData();
                break;
        }
    }

    private void restorePlayStatus() {
        // The cast requires the host activity to implement PlayActivityListener. This runs during
        // onCreateView, through iniComponent.
        SongListPlayManager.getInstance().restorePlayList((PlayActivityListener) getActivity());
    }

    private void metaChange() {
        Songs.Song currentSong;
        // The current song comes from the channel manager in channel mode and from the play list
        // manager otherwise. A null song leaves cover, lists and like icon unchanged.
        if (FMPlayerUtils.getInstance().isChannel()) {
            currentSong = ChannelSongManager.getInstance().getPlayingChannel();
        } else {
            currentSong = PlayListManager.getInstance().getCurrentPlaySong();
        }
        if (currentSong == null) {
            return;
        }
        String artist = currentSong.artist;
        String title = currentSong.title;
        boolean like = currentSong.isLike();
        boolean isAD = SongUtils.isAd(currentSong);
        doUpdateMeta(artist, title, like, isAD);
        // Rebuilds the mini lists, sets the initial like state once and swaps the child fragment
        // if the mode changed.
        updateCover();
        doUpdateLikeButton(ServiceUtils.isLiked());
    }

    private void registerShareSongReceiver() {
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction(SHARE_SONG);
        // Called from onCreate, when the fragment is already attached, so getActivity returns the
        // host.
        getActivity().registerReceiver(mShareSongReceiver, shareFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareSongReceiver != null) {
            // Unregisters from the same activity the receiver was registered on in onCreate.
            getActivity().unregisterReceiver(mShareSongReceiver);
        }
        FMBus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        mParentView = inflater.inflate(R.layout.play_fragment, container, false);
        iniComponent(mParentView);
        return mParentView;
    }

    /**
     * Views are looked up first because the presenters, the layout listener and the play icon all
     * use them. Playback restore and the child fragment choice come last.
     */
    private void iniComponent(View view) {
        flRootView = (FrameLayout) view.findViewById(R.id.flRootView);
        flPlayer = (FrameLayout) view.findViewById(R.id.fl_player);
        mTip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        rlBottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        rlBottomBarBg = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar_bg);
        ivMiniPlay = (ImageView) view.findViewById(R.id.ivMiniPlay);
        ivMiniRedHeart = (LottieLikeButton) view.findViewById(R.id.ivMiniRedHeart);
        channelRecyclerView = (DragRecyclerView) view.findViewById(R.id.channelRecyclerView);
        listRecyclerView = (DragRecyclerView) view.findViewById(R.id.listRecyclerView);

        // Layout passes on the root view feed containerHeight and re-apply the slide position.
        flRootView.addOnLayoutChangeListener(this);
        initMiniPlayer();
        updatePlayButton(ServiceUtils.isPlaying());

        restorePlayStatus();
        updatePlayerFragment();
    }

    private void initChannelFragment() {
        mChannelFragment = ChannelPlayerFragment.newInstance();
        // Uses the fragment manager this fragment itself belongs to. commitAllowingStateLoss
        // commits even after the activity saved its state, at the cost of losing the change if
        // that state is restored.
        getFragmentManager().beginTransaction().replace(R.id.fl_player, mChannelFragment).commitAllowingStateLoss();
    }

    private void initPlayerFragment() {
        // Forwards the margin given to newInstance.
        mPlayerFragment = PlayerFragment.newInstance(getArguments().getInt("slidingLayoutMarginTop"));
        getFragmentManager().beginTransaction().replace(R.id.fl_player, mPlayerFragment).commitAllowingStateLoss();
    }

    private void initMiniPlayer() {
        // 设置VP
        channelPlayListPresenter = new ChannelPlayListPresenter(getActivity(), new DataPresenter<Songs.Song>() {

            @Override
            public void getNewData(GetDataListener<Songs.Song> dataListener) {
                doNext();
            }
        });
        // Kept so setChannelSong can push songs into the channel list after its first one.
        dataListener = channelPlayListPresenter.getDataListener();
        channelPlayListPresenter.attachView(channelRecyclerView);
        // 播放列表
        playListPresenter = new PlayListPresenter(getActivity());
        playListPresenter.attachView(listRecyclerView);
        // Paging in the song list is turned into a previous or next command by judgeDirection.
        playListPresenter.setOnPageListener(new DragPagerSnapHelper.OnPageListener() {
            @Override
            public void onPageSelector(int fromPosition, int currentPosition) {
                LogUtils.e(TAG, "fromPosition===>" + fromPosition + "===currentPosition===>" + currentPosition);
                judgeDirection(fromPosition, currentPosition);
            }
        });
        // Single and double taps on either list send message 0 to the host's handler, then let the
        // base listener handle the tap as well.
        ExpansionListener expansionListener = new ExpansionListener() {
            @Override
            public boolean onSingleTap(MotionEvent e) {
                slidingHandler.sendEmptyMessage(0);
                return super.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                slidingHandler.sendEmptyMessage(0);
                return super.onDoubleTap(e);
            }
        };
        channelPlayListPresenter.setExpansionListener(expansionListener);
        playListPresenter.setExpansionListener(expansionListener);
    }

    private void updateMiniPlayer() {
        // 根据当前是否为频道来切换显示的列表
        if (FMPlayerUtils.getInstance().isChannel()) {
            listRecyclerView.setVisibility(View.GONE);
            channelRecyclerView.setVisibility(View.VISIBLE);
            L.e(TAG, "updateMiniPlayer===>isChannel");
        } else {
            listRecyclerView.setVisibility(View.VISIBLE);
            channelRecyclerView.setVisibility(View.GONE);
            L.e(TAG, "updateMiniPlayer===>notChannel");
        }

        initPlayListData();
    }

    /**
     * A child fragment is created only when the one for the current mode is missing, so repeated
     * calls in the same mode keep the existing child.
     */
    private void updatePlayerFragment() {
        // channel
        if (FMPlayerUtils.getInstance().isChannel()) {
            if (mChannelFragment == null) {
                initChannelFragment();
                mPlayerFragment = null;
            }
        } else {
            // playList
            if (mPlayerFragment == null) {
                initPlayerFragment();
                mChannelFragment = null;
            }
        }
    }

    /**
     * A step of one page forward plays next, and one page back plays previous. A jump of more than
     * one page is taken as the opposite direction. For example, 3→4 calls doNext, 0→4 calls
     * doPrev, 4→0 calls doNext, and an unchanged position does nothing.
     */
    private void judgeDirection(int fromPosition, int currentPosition) {
        if (fromPosition < currentPosition) {
            int i = currentPosition - fromPosition;
            if (i > 1) {
                doPrev();
            } else {
                doNext();
            }
        } else if (fromPosition > currentPosition) {
            int i = fromPosition - currentPosition;
            if (i > 1) {
                doNext();
            } else {
                doPrev();
            }
        }
    }

    private boolean needInitializeFloatingViews() {
        // Returns false when the argument is absent.
        return getArguments().getBoolean("needInitializeFloatingViews", false);
    }

    /**
     * Runs when the service reports playing, so it pauses. The pause-button event is posted in
     * either case.
     */
    @Override
    public void onPlayClick() {
        if (ServiceUtils.isPlaying()) {
            ServiceUtils.pause();
        }
        postPauseButtonClickEvent();
    }

    @Override
    public void onPauseClick() {
        // If the playback service is not running, play is deferred to the connected callback and
        // the service is restarted. The click event is still posted right away.
        if (ServiceUtils.hasPlaybackService()) {
            doPauseClickConnected();
        } else {
            activityListener.setConnectedListener(new ServiceConnectedListener() {
                @Override
                public void call() {
                    doPauseClickConnected();
                }
            });
            activityListener.onRestartService();
        }
        postPauseButtonClickEvent();
    }

    private void doPauseClickConnected() {
        ServiceUtils.play();
    }

    private void updatePlayButton(boolean isPlaying) {
        // Shows the pause icon while playing and the play icon otherwise.
        int iconResourcesId = isPlaying ? R.drawable.ic_mini_pause : R.drawable.ic_mini_play;
        ivMiniPlay.setImageResource(iconResourcesId);
    }

    private void postPauseButtonClickEvent() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PAUSE_BUTTON_CLICK));
    }

    public void setSlidingFragmentHandler(Handler handler) {
        slidingHandler = handler;
    }

    /**
     * Flips the collected state of the current list id in the background and records a collect or
     * uncollect statistic at once. The local flag changes only in CollectChannel.onSuccess, and
     * only for a non-null response.
     */
    private void updateCollect() {
        boolean isCollected = mPlaybackListManager.isCollected();
        int channelId = ServiceUtils.getPlayListId();
        new CollectChannel(!isCollected, channelId).execute();
        if (!isCollected) {
            StaticsUtils.recordEvent(getActivity(), "collect_channel", String.valueOf(channelId));
        } else {
            StaticsUtils.recordEvent(getActivity(), "uncollect_channel", String.valueOf(channelId));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has found the views.
        setPlayerOnclick();
    }


    private void setPlayerOnclick() {
        //设置最新的点击事件
        ivMiniPlay.setOnClickListener(this);
        ivMiniRedHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedHeartButtonClicked();
            }
        });
        // The initial sliding state comes from newInstance; the panel callbacks override it later.
        boolean isExpand = getArguments().getBoolean("isExpanded", false);
        if (isExpand) {
            slidingState = SlidingState.Expand;
        } else {
            slidingState = SlidingState.Collapse;
        }
    }

    @Override
    public void onClick(View view) {
        // Only ivMiniPlay uses this listener. The current service state picks between pausing and
        // starting.
        if (view == ivMiniPlay) {
            if (ServiceUtils.isPlaying()) {
                onPlayClick();
            } else {
                onPauseClick();
            }
        }
    }

    private void onRedHeartButtonClicked() {
        // Taps during the heart animation are ignored, so one animation cannot overlap a second
        // toggle.
        if (ivMiniRedHeart.isDoingFavAnim()) {
            return;
        }
        // A signed-out user gets the login dialog, and the like state does not change.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(getContext(), 0, false,
                    null);
            return;
        }
        boolean liked;
        // The local red-heart store and id list are updated before the service toggles. When
        // liking with no song info, nothing is stored, but the icon and the service toggle still
        // run.
        if (ServiceUtils.isLiked()) {
            liked = false;
            RedHeartAddRemoveUtil.removeRedHeart(ServiceUtils.getTrackId());
            RedHeartIdUtils.removeRedHeartId(ServiceUtils.getTrackId());
        } else {
            liked = true;
            Songs.Song songInfo = ServiceUtils.getSongInfo();
            if (songInfo != null) {
                OfflineSong offlineSong = new OfflineSong(songInfo);
                offlineSong.like = 1;
                RedHeartAddRemoveUtil.addRedHeart(offlineSong);
                RedHeartIdUtils.appendRedHeartId(offlineSong.sid);
            }
        }
        // The animation uses the new state computed above, because the service flag is only
        // flipped on the next line.
        doUpdateLikeButtonWithAnim(liked);
        ServiceUtils.toggleLike();
    }

    public void doUpdateLikeButtonWithAnim(boolean liked) {
        ivMiniRedHeart.doUpdateLikeButtonWithAnim(liked);
    }

    /**
     * Sets the heart without animation, used for refreshes driven by events and by the service.
     */
    private void doUpdateLikeButton(boolean liked) {
        ivMiniRedHeart.updateLikedStatus(liked);
    }

    public void onPanelExpanded(View panel) {
        slidingState = SlidingState.Expand;
        // Expansion is forwarded only to the song-list player fragment; the channel fragment is
        // told nothing here.
        if (null != mPlayerFragment) {
            mPlayerFragment.onPanelExpanded(panel);
        }
        L.d(TAG, "onPanelExpanded->slidingState:" + slidingState.name());
    }

    public void onPanelCollapsed(View panel) {
        slidingState = SlidingState.Collapse;
        L.d(TAG, "onPanelCollapsed->slidingState:" + slidingState.name());
        if (null != mPlayerFragment) {
            mPlayerFragment.onPanelCollapsed(panel);
        }
    }

    public void onPanelSlide(View panel, float slideOffset) {
        currentSlideOffset = slideOffset;
        // Forwards the offset to the child that matches the current mode. That child may still be
        // null before updatePlayerFragment has created it.
        if (FMPlayerUtils.getInstance().isChannel()) {
            if (null != mChannelFragment) {
                mChannelFragment.onPanelSlide(panel, slideOffset);
            }
        } else {
            if (null != mPlayerFragment) {
                mPlayerFragment.onPanelSlide(panel, slideOffset);
            }
        }
        updatePositionOnSlide(slideOffset);
        slidingState = SlidingState.Slide;
    }

    /**
     * Example with containerHeight 1000 and bar height 100. At offset 0, translationY is -900,
     * alpha 1 and scale 1. At offset 0.1, translationY is -810, alpha 0.4 and scaleY 5. At offset
     * 1, translationY is 0 and the bar is hidden.
     */
    private void updatePositionOnSlide(float slideOffset) {
        lastSlideOffset = slideOffset;
        // 完全收起时重新设置背景的TranslationY
        if (slideOffset == 0) {
            // The background is re-anchored only when fully collapsed. While dragging it stays put
            // and only scales and fades.
            float translationY = -(containerHeight - rlBottomBarBg.getHeight());
            rlBottomBarBg.setTranslationY(translationY);
        }

        // 设置透明度
        rlBottomBar.setAlpha(1 - slideOffset * ALPHA_RATE);
        rlBottomBarBg.setAlpha(1 - slideOffset * ALPHA_RATE);

        float translationY = -(containerHeight - rlBottomBar.getHeight()) * (1 - slideOffset);
        rlBottomBar.setTranslationY(translationY);

        // Before the first layout the width is 0. Returning here avoids dividing by it and leaves
        // scale and visibility unchanged.
        if (rlBottomBar.getWidth() == 0) {
            return;
        }
        // Multiplying by height/width makes both axes grow by the same number of pixels. With
        // height 100, width 1000 and offset 0.1, scaleX is 1.4 (+400 px wide) and scaleY is 5
        // (+400 px high).
        rlBottomBarBg.setScaleX(slideOffset * SCALE_RATE * rlBottomBar.getHeight() / rlBottomBar.getWidth() + 1);
        rlBottomBarBg.setScaleY(slideOffset * SCALE_RATE + 1);
        // The bar is hidden only when it sits at its expanded position, that is at offset 1 or
        // when the container is no taller than the bar.
        if (Math.abs(translationY) == 0) {
            rlBottomBar.setVisibility(View.INVISIBLE);
        } else {
            rlBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateState(boolean playing) {

    }

    @Override
    public void updateMeta(String song, String artist, String cover, boolean like, boolean showNext) {
        L.d(TAG, "updateMeta()->");
    }

    private void doUpdateState(boolean playing, long downloadPercent, long duration) {
    }

    private void doUpdateMeta(String song, String artist, boolean like, boolean showNext) {

    }

    @Override
    public void updateCover(boolean showNext, int currentIndex) {
    }

    private void updateCover() {
        // Order matters: the mini lists are rebuilt for the current mode before the child fragment
        // is swapped.
        updateMiniPlayer();
        initHasDataStatus();
        updatePlayerFragment();
    }

    /**
     * 更新播放列表数据
     */
    private void initPlayListData() {
        // Order 1 fills the song list from the random play list, while 0 and 2 use the list in its
        // stored order. Channel mode takes the channel path for all three, and any other value
        // leaves the lists untouched.
        int type = SongListPreUtils.getPlayOrder();
        switch (type) {
            case 0:
            case 2:
                if (FMPlayerUtils.getInstance().isChannel()) {
                    setChannelSong();
                } else {
                    playListPresenter.setData(PlayListManager.getInstance().getSongList());
                    playListPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
                }
                break;
            case 1:
                if (FMPlayerUtils.getInstance().isChannel()) {
                    setChannelSong();
                } else {
                    playListPresenter.setData(PlayListManager.getInstance().getRandomPlayList());
                    playListPresenter.setPlayingSong(PlayListManager.getInstance().getCurrentPlaySong());
                }
                break;
            default:
                break;
        }

    }

    private void setChannelSong() {
        // The first channel song is set directly. Later songs are appended through dataListener so
        // the list can page onto them.
        if (!channelPlayListPresenter.isGetFirstChannel()) {
            channelPlayListPresenter.setSong(ServiceUtils.getSongInfo());
        } else {
            dataListener.sendData(ServiceUtils.getSongInfo());
        }
    }

    /**
     * 清除当前播放列表
     */
    private void clearPlayList() {
        // Acts only when the play list is already empty. Then it hides the list, resets the
        // service and sends message 2 to the host.
        if (PlayListManager.getInstance().getSongList().size() != 0) {
            return;
        }
        LogUtils.e("ServiceUtils.reset()===>");
        listRecyclerView.setVisibility(View.GONE);
        ServiceUtils.reset();
        slidingHandler.sendEmptyMessage(2);
    }

    private void initHasDataStatus() {
        // Runs once per fragment instance; later like changes come through the bus events.
        if (isInitHasData) {
            return;
        }
        boolean liked = ServiceUtils.isLiked();
        doUpdateLikeButton(liked);
        isInitHasData = true;
        L.d(TAG, "initHasDataStatus()->");
    }

    @Override
    public void updateChannel(int playbackListType, int channelId, String channelName) {
        L.d(TAG, "updateChannel()->");
    }


    @Override
    public void updateEmptyList() {
        // The empty-list dialog appears only while MySpinSdkUtils reports a connection, and is
        // registered with it before showing.
        if (MySpinSdkUtils.isConnected()) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.empty_play_list)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(true).create();
            MySpinSdkUtils.registerDialog(dialog);
            dialog.show();
        }
        L.d(TAG, "updateEmptyList()->");
    }

    @Override
    public void onLogin() {
        L.d(TAG, "onLogin()->");
    }

    @Override
    public void onLogout() {
        L.d(TAG, "onLogout()->");
    }

    @Override
    public void updateServiceDisconnected() {
        doUpdateState(false, 0, 0);
        L.d(TAG, "updateServiceDisconnected()->");
    }

    @Override
    public void updateServiceConnected() {
        // Refreshes title, lists, child fragment and heart from the freshly connected service.
        metaChange();
        L.d(TAG, "updateServiceConnected()->");
    }

    @Override
    public void updateServiceQuit() {
        PlaybackListManager playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        Songs.Song[] songs = playbackListManager.getSongs();
        int currentPlayingIndex = playbackListManager.getPlayPos();
        playbackListManager.getPlaybackListTitle();
        playbackListManager.getPlaybackListType();

        // The bounds check skips the refresh for a null array, a negative play position such as
        // -1, or a position past the end.
        if (songs != null && currentPlayingIndex >= 0 && currentPlayingIndex < songs.length) {
            Songs.Song song = songs[currentPlayingIndex];
            doUpdateMeta(song.title, song.artist, song.isLike(), false);

            doUpdateState(false, 0, 0);
        }
        L.d(TAG, "updateServiceQuit()->");
    }

    private void notifyUpdateChannel(Channels channels) {
        Activity activity = getActivity();
        // Nothing is sent once the fragment is detached and getActivity returns null.
        if (activity != null) {
            Intent intent = new Intent("com.talderex.radio.action.update_channel");
            intent.putExtra("com.talderex.radio.extra_key", channels);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Playback is started if paused, so any swipe or data request ends with audio playing.
     */
    private void doNext() {
        ServiceUtils.next();
        if (!ServiceUtils.isPlaying()) {
            ServiceUtils.play();
        }
    }

    private void doPrev() {
        ServiceUtils.prev();
        if (!ServiceUtils.isPlaying()) {
            ServiceUtils.play();
        }
    }

    /**
     * Collects or uncollects one channel id. The JSON response is parsed with the app's Gson and
     * saved to file, then onSuccess broadcasts it and updates the manager's collected flag.
     */
    private class CollectChannel extends SafeAsyncTask<Channels> {
        private boolean isCollect;
        private int channelId;

        public CollectChannel(boolean isCollect, int channelId) {
            this.isCollect = isCollect;
            this.channelId = channelId;
        }

        @Override
        public Channels call() throws Exception {
            String json;
            if (isCollect) {
                json = newFMApi.collectChannel(channelId);
            } else {
                json = newFMApi.unCollectChannel(channelId);
            }
            Channels channels = FMApp.getFMApp().getGson().fromJson(json, Channels.class);
            // A null parse result skips saving here, and also skips the broadcast and flag update
            // in onSuccess.
            if (channels != null) {
                FileUtils.saveChannels(getActivity(), channels);
            }
            return channels;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Errors from the request or parsing go to ErrorHandler, and the collected flag is
            // left as it was.
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Channels channels) throws Exception {
            super.onSuccess(channels);
            if (channels != null) {
                notifyUpdateChannel(channels);
                mPlaybackListManager.updateCollected(isCollect);
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getId() == R.id.flRootView) {
            // containerHeight is updated before the comparison, so later slides use the new height
            // right away. For example, 0→1800 only records 1800, and the next pass still at 1800
            // re-applies lastSlideOffset.
            containerHeight = flRootView.getHeight();
            if (lastContainerHeight == containerHeight) {
                updatePositionOnSlide(lastSlideOffset);
            } else {
                lastContainerHeight = containerHeight;
            }
        }
    }

    private void showOpenMobileNet() {
        // The mobile-data prompt is shown only when the host activity is on top; otherwise
        // playback just stays paused.
        if (!ActivityUtils.isTopActivity(getActivity().getClass().getName())){
            return;
        }
        // One dialog helper is created lazily and reused for later prompts.
        if (networkOpenTipDialog == null) {
            networkOpenTipDialog = new NetworkOpenTipDialog();
        }
        networkOpenTipDialog.showOpenMobileNetDialog(getActivity(), false).setOnDialogResultListener(
                new NetworkOpenTipDialog.OnDialogResultListener() {
                    @Override
                    public void onOkClicked() {
                        ServiceUtils.openCurrentAndNext();
                    }
                });
    }

    private void showNoNetDialog() {
        // The no-network notice is shown as its own activity rather than a dialog owned by this
        // fragment.
        UIUtils.startDialogActivity();
    }
}
