/*
 * Shows the now-playing screen on a connected head unit through the MySpinServerSDK: channel
 * title, song title and artist, a circular progress control that doubles as the play/pause toggle
 * and cover view, and like, ban-or-previous and next buttons. Playback data is read from
 * ServiceUtils, and BasePlayFragment callbacks (updateServiceConnected, updateMeta, updateState,
 * updateCover, updateChannel) push it into the views, with state and cover refreshes routed
 * through mHandler. A Timer started in onCreateView polls the playback position to detect stalls
 * and toggles a loading overlay or a tip dialog; onDestroyView cancels it. Head-unit audio focus
 * is requested when playback starts or the connection comes up and released on pause, and a lost
 * connection finishes the activity. Day and night styling follows MySpinActivity by swapping
 * between paired drawables and colors.
 */
package com.talderex.radio.ui.fragment.myspin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.OnToggleListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.MySpinActivity;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.ui.mediaplay.CircleProgressBar;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.view.RoundedDrawable;

import java.util.Timer;
import java.util.TimerTask;

public class MySpinPlayFragment extends BasePlayFragment implements View.OnClickListener, OnToggleListener,
        MySpinActivity.OnNightModelChangeListener, MySpinServerSDK.ConnectionStateListener {

    /**
     * Message codes handled by mHandler: a progress/state refresh and a cover refresh.
     */
    private static final int MSG_UPDATE_STATE = 2;
    private static final int MSG_UPDATE_COVER = 4;
    /**
     * Minimum time in ms the default cover stays visible once a cover load starts; updateCover
     * holds back a real cover until this window has passed.
     */
    private static final int LOADING_ANIMATION_DURATION = 600;
    private static final int MSG_UPDATE_TIME_INTERVAL = 500;

    private TextView tvChannelTitle;
    private CircleProgressBar circleProgressbar;
    private TextView tvSongTitle;
    private TextView tvSongArtist;
    private ImageButton ibFav;
    private ImageButton ibNext;
    /**
     * Day and night variants are loaded once in iniComponent, so a mode change only swaps drawable
     * references.
     */
    private Drawable unFavorDrawable;
    private Drawable favorDrawable;
    private Drawable favorDrawableNight;
    private Drawable unFavorDrawableNight;
    private Drawable nextDrawable;
    private Drawable nextDrawableNight;
    private Drawable prevDrawable;
    private Drawable prevDrawableNight;
    private Drawable banDrawable;
    private Drawable banDrawableNight;
    private Drawable defaultCoverDrawable;
    /**
     * A single RoundedDrawable is reused for every cover: created on the first bitmap, then handed
     * each new bitmap.
     */
    private RoundedDrawable coverDrawable;
    private ImageButton ibBan;
    private RelativeLayout rlBg;
    /**
     * Captured in updateState and read when MSG_UPDATE_STATE is handled, because the message
     * itself carries only the playing flag.
     */
    private long duration;
    private TextView tvSearch;
    /**
     * Local like flag flipped by the fav button, set from metadata in doUpdateMeta and cleared
     * when the user skips or bans.
     */
    private boolean isLiked;
    private String TAG = getClass().getName();

    /**
     * Time the default cover was shown for a pending load; 0 means no load window is open and
     * covers are shown at once.
     */
    private long startLoadingTime;
    private NetworkManager networkManager;
    private LinearLayout llDialog;
    private Timer netErrorTipTimer;
    /**
     * Position seen at the previous stall check; isBuffering compares against it and moves it
     * forward.
     */
    private long lastPosition = 0;
    /**
     * Position recorded when play is pressed, so the delayed check in doPauseClickConnected can
     * tell whether playback advanced.
     */
    private long clickedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bus events arrive in onEventMainThread; the registration is undone in onDestroy.
        FMBus.getInstance().register(this);

        networkManager = FMApp.getFMApp().getNetworkManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so onConnectionStateChanged is delivered between onStart
        // and onStop.
        MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
    }

    /**
     * 启动任务
     */
    private void startTask() {
        // First tick after 2000 ms, then every 3000 ms on the Timer's own thread; each tick hops
        // to the UI thread inside updateLoadingState. A new Timer is made each time the view is
        // created, and onDestroyView cancels it.
        netErrorTipTimer = new Timer();
        netErrorTipTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLoadingState();
                }
            }, 2000,
                3000);
    }

    private void updateLoadingState() {
        // The timer can still tick while the fragment is detached, when getActivity returns null;
        // the tick is then skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isBuffering moves lastPosition forward, so each call compares against the
                    // position seen on the previous call, not against a fixed baseline.
                    boolean isBuffering = isBuffering();
                    if (isBuffering) {
                        // 显示对话框
                        if (!networkManager.isConnected(getActivity())) {
                            // Stalled with no network: show the no-network tip and pause so
                            // playback does not sit stuck.
                            showTipDialog(R.string.my_spin_dialog_no_net, "1");
                            ServiceUtils.pause();
                        } else {
                            // Stalled but connected: freeze the progress animation and show the
                            // loading overlay, only once per stall.
                            if (llDialog.getVisibility() != View.VISIBLE) {
                                circleProgressbar.pause(false);
                                llDialog.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // 隐藏对话框
                        if (llDialog.getVisibility() != View.GONE) {
                            // The overlay was showing, so the bar was frozen: resume the animation
                            // only if the service is playing, then resync duration and position
                            // before hiding the overlay.
                            if (ServiceUtils.isPlaying()) {
                                circleProgressbar.play();
                            }
                            circleProgressbar.setIntervalTime(ServiceUtils.getDuration());
                            circleProgressbar.setPassedTime(ServiceUtils.getPosition());

                            llDialog.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * True only when the service reports playing and the position has not moved since the last
     * call. Example: a check at 12000 ms followed by another at 12000 ms reports buffering; 12000
     * then 15000 does not, and lastPosition becomes 15000. When not playing it returns false and
     * leaves lastPosition as it is.
     */
    private boolean isBuffering() {
        boolean isBuffering = false;
        if (ServiceUtils.isPlaying()) {
            long tempPosition = ServiceUtils.getPosition();
            if (lastPosition != tempPosition) {
                lastPosition = tempPosition;
            } else {
                isBuffering = true;
            }
        }

        return isBuffering;
    }

    /**
     * 收到事件 214 时重置播放界面
     * @param busEvent 事件
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        // Only the song-end event is handled; any other id falls through the switch.
        switch (busEvent.eventId) {
        case FMBus.BUS_ID_MY_SPIN_SONG_END: {
            reset();
            break;
        }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_spin_play, container, false);
        // Views must be bound before startTask, because the timer's ticks touch llDialog and
        // circleProgressbar.
        iniComponent(view);
        startTask();
        return view;
    }

    private void iniComponent(View view) {
        rlBg = (RelativeLayout) view.findViewById(R.id.rlBg);

        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
        tvChannelTitle = (TextView) view.findViewById(R.id.tvChannelTitle);
        circleProgressbar = (CircleProgressBar) view.findViewById(R.id.circleProgressbar);
        tvSongTitle = (TextView) view.findViewById(R.id.tvSongTitle);
        tvSongArtist = (TextView) view.findViewById(R.id.tvSongArtist);
        ibFav = (ImageButton) view.findViewById(R.id.ibFav);
        ibBan = (ImageButton) view.findViewById(R.id.ibBan);
        ibNext = (ImageButton) view.findViewById(R.id.ibNext);
        llDialog = (LinearLayout) view.findViewById(R.id.llDialog);

        tvSearch.setOnClickListener(this);
        ibFav.setOnClickListener(this);
        ibBan.setOnClickListener(this);
        ibNext.setOnClickListener(this);

        defaultCoverDrawable = getResources().getDrawable(R.drawable.bg_player_cover_default);

        unFavorDrawable = getResources().getDrawable(R.drawable.ic_bosch_unfav_selector);
        favorDrawable = getResources().getDrawable(R.drawable.ic_bosch_fav_selector);
        unFavorDrawableNight = getResources().getDrawable(R.drawable.ic_bosch_unfav_night_selector);
        favorDrawableNight = getResources().getDrawable(R.drawable.ic_bosch_fav_night_selector);
        prevDrawable = getResources().getDrawable(R.drawable.ic_bosch_prev_selector);
        prevDrawableNight = getResources().getDrawable(R.drawable.ic_bosch_prev_night_selector);
        banDrawable = getResources().getDrawable(R.drawable.ic_bosch_ban_selector);
        banDrawableNight = getResources().getDrawable(R.drawable.ic_bosch_ban_night_selector);
        nextDrawable = getResources().getDrawable(R.drawable.ic_bosch_next_selector);
        nextDrawableNight = getResources().getDrawable(R.drawable.ic_bosch_next_night_selector);

        circleProgressbar.setOnToggleListener(this);
        circleProgressbar.setDefaultCoverDrawable(defaultCoverDrawable);

        ((MySpinActivity) getActivity()).setOnNightModelChangeListener(this);

        // Applies the activity's current mode right away, since the listener only reports later
        // changes. playbackListType is still -1 here, so the ban button starts with the
        // previous-track icon until doUpdateChannel runs.
        setUIToNightModel(((MySpinActivity) getActivity()).currentIsNightModel);
    }

    /**
     * Clears the song display and disables the progress control; the fav, ban and next buttons
     * keep whatever enabled state they had.
     */
    public void reset() {
        disableControl();
        circleProgressbar.reset();
        circleProgressbar.setDefaultCover(true);
        if (tvSongTitle != null && tvSongArtist != null) {
            tvSongTitle.setText("");
            tvSongArtist.setText("");
        }
    }

    /**
     * Acts only when nothing is playing: on Wi-Fi it skips to the next song; on mobile data it
     * does so only if canPlayOnline allows it, otherwise it shows a tip; with neither connection
     * it does nothing.
     */
    private void restartPlay() {
        if (!ServiceUtils.isPlaying()) {
            if (FMApp.getFMApp().getNetworkManager().isWifiConnected(getActivity())) {
                playNextSong();
            } else if (FMApp.getFMApp().getNetworkManager().isMobileConnected(getActivity())) {
                if (FMApp.getFMApp().getNetworkManager().canPlayOnline(getActivity())) {
                    playNextSong();
                } else {
                    // 显示对话框
                    showTipDialog(R.string.my_spin_dialog_nothing_can_play_open_net, "2");
                }
            }
        }
    }

    private void playNextSong() {
        if (ibNext != null) {
            // Posted 300 ms later on the button's UI queue, then the service is told to advance
            // and play, in that order.
            ibNext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceUtils.next();
                    ServiceUtils.play();
                }
            },
                    300);
        }
    }

    /**
     * The base class's network-change callbacks need no reaction on this screen.
     */
    @Override
    public void changeToWifi() {
    }

    @Override
    public void changeToMobile() {
    }

    @Override
    public void changeToOffline() {
    }

    @Override
    public void onNightModelChange(boolean isNightModel) {
        setUIToNightModel(isNightModel);
    }

    private void switchToSearchFragment() {
        MySpinSearchFragment searchFragment = new MySpinSearchFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added over the whole window content, and put on the back stack so Back removes the
        // search screen and returns here.
        transaction.add(android.R.id.content, searchFragment, "search_fragment_tag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        // Stops the polling timer before the views are torn down, so no later tick touches views
        // of a destroyed layout.
        if (netErrorTipTimer != null) {
            netErrorTipTimer.cancel();
            netErrorTipTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MySpinActivity) getActivity()).unRegisterNightModelListener(this);
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void onPlayClick() {
        // Only acts if the service is playing: pauses it, drops every pending mHandler message so
        // a queued state or cover refresh cannot repaint after the pause, then gives up head-unit
        // audio focus.
        if (ServiceUtils.isPlaying()) {
            ServiceUtils.pause();
            mHandler.removeCallbacksAndMessages(null);
            // 释放焦点
            releaseBoschAudio();
        }
    }

    @Override
    public void onPauseClick() {
        // If the playback service is available, start at once; otherwise register a callback that
        // runs the same start logic once the activity reports the restarted service as connected.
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
    }

    private void doPauseClickConnected() {
        // Position is recorded before play so the check 2000 ms later can see whether it moved.
        clickedPosition = ServiceUtils.getPosition();
        // 获取焦点
        requestBoschAudio();
        ServiceUtils.play();
        //开始播放一段时间后，position还没改变
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ServiceUtils.getPosition() == clickedPosition) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!FMApp.getFMApp().getNetworkManager().isConnected(
                                                getActivity())
                                            && isOnlinePlayList(ServiceUtils.getPlaybackListType())) {
                                            showTipDialog(R.string.my_spin_dialog_no_net, "3");
                                        } else {
                                            showTipDialog(R.string.my_spin_dialog_bad_net, "1");
                                        }
                                    }
                                });
                        }
                        ServiceUtils.pause();
                    }
                }
            },
                Long.valueOf(2000));
    }

    /**
     * 释放 bosch 音频焦点
     */
    private void releaseBoschAudio() {
        try {
            // A failure to release focus is only printed; the pause has already happened.
            MySpinServerSDK.sharedInstance().releaseAudioFocus(AudioType.Main);
        } catch (MySpinException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionStateChanged(boolean state) {
        // Connected: take audio focus. Disconnected: finish the hosting activity, which ends this
        // screen.
        if (state) {
            // 获取焦点
            requestBoschAudio();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 获取 bosch 音频焦点
     */
    private void requestBoschAudio() {
        try {
            MySpinServerSDK.sharedInstance().requestAudioFocus(AudioType.Main, 0);
            L.e(TAG, "requestBoschAudio()->success");
        } catch (MySpinException e) {
            e.printStackTrace();
            L.e(TAG, "requestBoschAudio()->fail" + e);
        }
    }

    @Override
    public void updateServiceConnected() {
        int loadingState = ServiceUtils.getCoverLoadingState();
        updateMeta(ServiceUtils.getTrackId(),
            ServiceUtils.getTrackName(),
            ServiceUtils.getArtistName(),
            ServiceUtils.isLiked(), 
            ServiceUtils.isAd());
        updateState(ServiceUtils.isPlaying());
        updateCover(false, loadingState);

        int channnelType = ServiceUtils.getPlaybackListType();
        String channelName = ServiceUtils.getPlayListTitle();
        doUpdateChannel(channnelType, channelName);
    }

    @Override
    public void updateMeta(String trackId, String trackName, String artistName, boolean isLiked, boolean isAd) {
        doUpdateMeta(trackName, artistName, isLiked, isAd);
    }

    @Override
    public void updateState(boolean isPlaying) {
        // Duration is stored in the field because the message carries only the boxed playing flag.
        duration = ServiceUtils.getDuration();
        Message.obtain(mHandler, MSG_UPDATE_STATE, isPlaying).sendToTarget();
    }

    @Override
    public void updateCover(boolean isAnimated, int loadingState) {
        // Any pending cover message is dropped so only the latest request applies. If the default
        // cover went up less than 600 ms ago, the new one waits out the rest: startLoadingTime
        // 10000 and now 10200 gives a delay of 400 ms; otherwise it is sent at once.
        long now = MiscUtils.getTimeNow();
        mHandler.removeMessages(MSG_UPDATE_COVER);
        if (startLoadingTime != 0 && now < startLoadingTime + LOADING_ANIMATION_DURATION) {
            Message delayedMsg = mHandler.obtainMessage(MSG_UPDATE_COVER, isAnimated);
            delayedMsg.arg1 = loadingState;
            mHandler.sendMessageDelayed(delayedMsg, (startLoadingTime + LOADING_ANIMATION_DURATION) - now);
        } else {
            Message delayedMsg = mHandler.obtainMessage(MSG_UPDATE_COVER, isAnimated);
            delayedMsg.arg1 = loadingState;
            mHandler.sendMessage(delayedMsg);
        }
    }

    @Override
    public void updateChannel(int channnelType, int channelId, String channelName) {
        doUpdateChannel(channnelType, channelName);
    }

    /**
     * Returns before the like button is touched if the text views are not bound yet.
     */
    private void doUpdateMeta(String title, String artist, boolean isLiked, boolean isAd) {
        if (tvSongTitle == null || tvSongArtist == null) {
            return;
        } else {
            tvSongTitle.setText(title);
            tvSongArtist.setText(artist);
        }

        this.isLiked = isLiked;
        MySpinActivity activity = (MySpinActivity) getActivity();
        doUpdateLikeButton(isLiked, activity.currentIsNightModel);

        int currentChannelType = ServiceUtils.getPlaybackListType();
        // Refreshes the progress bar with the service's current position and duration.
        doUpdateState(ServiceUtils.isPlaying(), ServiceUtils.getPosition(), ServiceUtils.getDuration());
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * fragment; handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_STATE: {
                long position = ServiceUtils.getPosition();
                // A negative position from the service is ignored and the bar keeps its last
                // state.
                if (position >= 0) {
                    Boolean isPlaying = (Boolean) msg.obj;
                    doUpdateState(isPlaying, position, duration);
                }
            }
                return;

            case MSG_UPDATE_COVER: {
                boolean isAnimated = (Boolean) msg.obj;
                int loadingState = msg.arg1;
                // The cover is fetched when the message is handled, not when sent, so a delayed
                // message still shows the newest bitmap.
                Bitmap cover = ServiceUtils.getCover();
                doUpdateCover(cover, isAnimated, loadingState);
            }
                return;
            }
        }
    };

    private void doUpdateCover(Bitmap cover, boolean isAnimated, int loadingState) {
        if (getActivity() == null) {
            return;
        }
        // State 0 shows the default cover and opens the 600 ms window, only if the default is not
        // already shown, so repeated 0 states do not restart the window. Any other state shows the
        // cover (or the default if the bitmap is null) and closes the window.
        if (loadingState == 0) {
            if (circleProgressbar.getCoverDrawable() != defaultCoverDrawable) {
                circleProgressbar.setDefaultCover(isAnimated);
                startLoadingTime = MiscUtils.getTimeNow();
            }
        } else {
            if (cover != null) {
                updateCircleProgressBar(cover, isAnimated);
            } else {
                LogUtils.e(TAG, "doUpdateCover, cover is null");
                circleProgressbar.setDefaultCover(isAnimated);
            }
            startLoadingTime = 0;
        }
    }

    private void updateCircleProgressBar(Bitmap cover, boolean isAnimated) {
        // The rounded wrapper is built once and reused by setting new bitmaps on it.
        if (coverDrawable == null) {
            coverDrawable = new RoundedDrawable(cover);
        } else {
            coverDrawable.setBitmap(cover);
        }
        circleProgressbar.setCoverDrawable(coverDrawable, isAnimated);
    }

    // duration and position time is ms
    private void doUpdateState(boolean isPlaying, long position, long duration) {
        if (isPlaying) {
            circleProgressbar.setIntervalTime(duration);
            circleProgressbar.setPassedTime(position);
            circleProgressbar.play();
        } else {
            circleProgressbar.setIntervalTime(duration);
            circleProgressbar.setPassedTime(position);
            circleProgressbar.pause();
        }

        // A zero duration also stops the bar; the argument is true when playback is not running.
        if (duration == 0) {
            circleProgressbar.stop(!isPlaying);
        }

        // The ad flag is read from the service at this moment, not passed in.
        updateControl(isPlaying, ServiceUtils.isAd());
    }

    private void updateControl(boolean isPlaying, boolean isAd) {
        if (isPlaying) {
            enableControl(isAd);
        } else {
            disableControl();
        }
    }

    /**
     * Only the progress control is disabled; the buttons keep their current enabled state.
     */
    private void disableControl() {
        circleProgressbar.setEnabled(false);
    }

    /**
     * During an ad only the progress control and next are enabled; fav and ban keep their previous
     * state.
     */
    private void enableControl(boolean isAd) {
        circleProgressbar.setEnabled(true);
        ibNext.setEnabled(true);

        if (isAd) {
            return;
        }
        ibFav.setEnabled(true);
        ibBan.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvSearch: {
            switchToSearchFragment();
        }
            break;
        case R.id.ibFav: {
            // Flips the local flag first, updates the stored red-heart record and id list only if
            // the service has song info, refreshes the icon for the current mode, then tells the
            // service to toggle. With no song info the flag and icon still flip.
            Songs.Song song = ServiceUtils.getSongInfo();
            if (isLiked) {
                isLiked = false;
                if (song != null) {
                    RedHeartAddRemoveUtil.removeRedHeart(song.sid);
                    RedHeartIdUtils.removeRedHeartId(song.sid);
                }
            } else {
                isLiked = true;
                if (song != null) {
                    OfflineSong offlineSongInfo = new OfflineSong(song);
                    // A copy of the song marked liked is what gets stored in the red-heart list.
                    offlineSongInfo.like = 1;

                    RedHeartAddRemoveUtil.addRedHeart(offlineSongInfo);
                    RedHeartIdUtils.appendRedHeartId(offlineSongInfo.sid);
                }
            }
            boolean newSongLiked = isLiked;

            MySpinActivity activity = (MySpinActivity) getActivity();
            doUpdateLikeButton(newSongLiked, activity.currentIsNightModel);
            ServiceUtils.toggleLike();
        }
            break;
        case R.id.ibBan: {
            // 网络是否可用，如果不可用，显示对话框提示
            if (!FMApp.getFMApp().getNetworkManager().isConnected(getActivity())
                && isOnlinePlayList(ServiceUtils.getPlaybackListType())) {
                showTipDialog(R.string.my_spin_dialog_no_net, "3");
            } else {
                // List types that allow ban get a ban, except the personal offline list, where ban
                // just skips to the next song; other types treat the button as previous-track.
                if (canShowBanAction(ServiceUtils.getPlaybackListType())) {
                    if (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE) {
                        ServiceUtils.next();
                    } else {
                        ServiceUtils.ban();
                    }
                    isLiked = false;
                } else {
                    ServiceUtils.prev();

                }

                // Ban, skip or previous may leave the service paused, so playback is resumed here.
                if (!ServiceUtils.isPlaying()) {
                    ServiceUtils.play();
                }
                // Called on the UI thread, so the loading check runs immediately and also moves
                // lastPosition forward. reset then blanks the song display until new metadata
                // arrives.
                updateLoadingState();
                reset();
                disableControl();
            }
            break;
        }
        case R.id.ibNext: {
            if (!FMApp.getFMApp().getNetworkManager().isConnected(getActivity())
                && isOnlinePlayList(ServiceUtils.getPlaybackListType())) {
                showTipDialog(R.string.my_spin_dialog_no_net, "4");
            } else {
                // Same flow as ban: advance, make sure playback runs, recheck loading, blank the
                // display, clear the like flag.
                ServiceUtils.next();

                if (!ServiceUtils.isPlaying()) {
                    ServiceUtils.play();
                }
                updateLoadingState();
                reset();
                disableControl();
                isLiked = false;
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Stops a second dialog from stacking on top of an open one; the dismiss listener clears it.
     */
    private boolean dialogIsShowing = false;
    private AlertDialog alertdialog;

    /**
     * 显示对话框
     */
    @SuppressWarnings("deprecation")
    private void showTipDialog(int resId, String tag) {
        FragmentActivity activity = getActivity();
        // Also skipped when detached, since the builder needs an activity.
        if (dialogIsShowing || activity == null) {
            return;
        } else {
            dialogIsShowing = true;
        }

        // 显示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提醒");
        builder.setMessage(resId);
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        alertdialog = builder.create();
        // The dialog is registered with the SDK before show so it is handled on the head unit; the
        // dismiss listener given here reopens the way for the next tip.
        MySpinServerSDK.sharedInstance().registerDialog(alertdialog, new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                }
            },
            new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogIsShowing = false;
                }
            });

        alertdialog.show();
    }

    private void doUpdateChannel(int channelType, String channelName) {
        // Stored so doUpdateBanOrPrevButton and later mode switches pick the ban or previous icon
        // for this list type.
        playbackListType = channelType;
        MySpinActivity activity = (MySpinActivity) getActivity();
        doUpdateBanOrPrevButton(activity.currentIsNightModel);

        // A null name leaves the current title unchanged.
        if (channelName != null) {
            // Channel and collected-channel lists, offline red-heart lists and offline programmes
            // each use their own title format; any other type shows the raw name.
            if (channelType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || channelType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                tvChannelTitle.setText(getString(R.string.channel_title, channelName));
            } else if (channelType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                tvChannelTitle.setText(getString(R.string.offline_channel_title, channelName));
            } else if (channelType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME) {
                tvChannelTitle.setText(getString(R.string.offline_programme_playlist_name, channelName));
            } else {
                tvChannelTitle.setText(channelName);
            }
        }
    }

    /**
     * 设置ui到夜间模式
     * @param isNightModel 是否进入夜间模式
     */
    private void setUIToNightModel(boolean isNightModel) {
        if (isNightModel) {
            rlBg.setBackgroundColor(getResources().getColor(R.color.night_model_background));
            // The like icon uses the service's like state here, not the local isLiked flag.
            doUpdateLikeButton(ServiceUtils.isLiked(), isNightModel);
            ibNext.setImageDrawable(nextDrawableNight);
            doUpdateBanOrPrevButton(isNightModel);

            tvChannelTitle.setTextColor(getResources().getColor(R.color.night_model_text_color_channel));
            tvSongTitle.setTextColor(getResources().getColor(R.color.night_model_text_color_song_title));
            tvSongArtist.setTextColor(getResources().getColor(R.color.night_model_text_color_artist));
            tvSearch.setTextColor(getResources().getColor(R.color.night_model_text_color_artist));

            circleProgressbar.setNightMode(true);

        } else {
            rlBg.setBackgroundColor(getResources().getColor(R.color.day_model_background));
            doUpdateLikeButton(ServiceUtils.isLiked(), isNightModel);
            ibNext.setImageDrawable(nextDrawable);
            doUpdateBanOrPrevButton(isNightModel);

            tvChannelTitle.setTextColor(getResources().getColor(R.color.actionbar_background));
            tvSongTitle.setTextColor(getResources().getColor(R.color.primary_textcolor_selector));
            tvSongArtist.setTextColor(getResources().getColor(R.color.primary_textcolor_selector));
            tvSearch.setTextColor(getResources().getColor(R.color.primary_textcolor_selector));

            circleProgressbar.setNightMode(false);
        }
    }

    /**
     * Four drawables cover the like states: liked or not, each in day or night form.
     */
    private void doUpdateLikeButton(boolean isLiked, boolean isNightModel) {
        if (isLiked) {
            if (isNightModel) {
                ibFav.setImageDrawable(favorDrawableNight);
            } else {
                ibFav.setImageDrawable(favorDrawable);
            }

        } else {
            if (isNightModel) {
                ibFav.setImageDrawable(unFavorDrawableNight);
            } else {
                ibFav.setImageDrawable(unFavorDrawable);
            }
        }
    }

    /**
     * Chooses the icon from the stored playbackListType, so it matches the last channel seen by
     * doUpdateChannel.
     */
    private void doUpdateBanOrPrevButton(boolean isNightModel) {
        if (canShowBanAction(playbackListType)) {
            if (isNightModel) {
                ibBan.setImageDrawable(banDrawableNight);
            } else {
                ibBan.setImageDrawable(banDrawable);
            }
        } else {
            if (isNightModel) {
                ibBan.setImageDrawable(prevDrawableNight);
            } else {
                ibBan.setImageDrawable(prevDrawable);
            }
        }
    }

    /**
     * Four list types allow ban; isOnlinePlayList has only three of them, so the personal offline
     * list allows ban without needing the network.
     */
    private boolean canShowBanAction(int playbackListType) {
        return playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE;
    }

    /**
     * Online lists are the ones for which a missing network connection triggers the no-network
     * tip.
     */
    private boolean isOnlinePlayList(int playbackListType) {
        return playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL;
    }

    /**
     * -1 until the first doUpdateChannel; it matches no list type, so the button shows the
     * previous-track icon and the lists count as not online.
     */
    private int playbackListType = -1;
}
