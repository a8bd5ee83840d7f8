/*
 * Drives playback for the radio service. It holds one shared RadioState, chooses between an online
 * and an offline playlist, asks the active playlist for new song lists (on a pool thread or
 * inline) and hands songs to a Player. Public actions such as play, skip, like, hate, playByUrl
 * and switchChannel start a request typed by a one-letter code ("n", "p", "s", "b", "r", "u"). The
 * result returns through onPlaylistTaskSuccess or a failure handler, which may fall back to
 * offline playback. Pause and resume are matched by source, and most state changes end in
 * updateState, which broadcasts the state.
 */
package com.talderex.radio.service;

import com.talderex.radio.model.QualityType;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Songs;
import com.talderex.radio.ErrorHandler;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.app.WarningActivity;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.model.OfflinePlaylist;
import com.talderex.radio.model.OnlinePlaylist;
import com.talderex.radio.model.Playlist;
import com.talderex.radio.model.PlaylistParam;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.NetworkHelper;
import com.talderex.radio.util.StatisticsUtils;
import com.talderex.radio.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import priberix.log.NLog;

/*
 * This class is the underlying driver of the radio.
 * It is instantiated by the RadioService.
 */

public class Radio {

    /**
     * Message code for mHandler; the text to show travels in the message Bundle under the key
     * "toast_message".
     */
    public static final int TOAST_MESSAGE = 1001;
    /**
     * Message code for mHandler asking it to call switchChannel with msg.arg1 as the channel id;
     * onPlaylistTaskSuccess posts it with 0.
     */
    public static final int MSG_SWITCH_CHANNEL = 1003;

    // song can be resumed due to
    // user manual, phone call, plugging in headphone
    // -1 is none, 0 user manual, 1 phone call, 2 plugging in headphone
    public static final int PAUSE_RESUME_SOURCE_NONE = -1;
    public static final int PAUSE_RESUME_SOURCE_MANUAL = 0; // user manually pause/resume
    public static final int PAUSE_RESUME_SOURCE_CALL = 1; // phone call
    public static final int PAUSE_RESUME_SOURCE_HEADSET = 2; // headset
    /**
     * Set by trySwitchOffline, playByUrl and SkipThread when playback cannot go on; resumeAnyway
     * can still undo it because it passes the stored source.
     */
    public static final int PAUSE_RESUME_SOURCE_ERROR = 3; // error player pause
    public static final int PAUSE_RESUME_SOURCE_AUDIO_FOCUS = 4; // audio focus, incoming or
                                                                 // alarm or other app

    private static final int UPDATE_SHARE_TASK = 1000;

    private static final String TAG = Radio.class.getSimpleName();
    private RadioService mRadioService;
    private Player mPlayer;
    private Playlist mPlaylist;
    private OnlinePlaylist mOnlinePlaylist;
    private OfflinePlaylist mOfflinePlaylist;
    private FMSharedPreferences mFMSharedPreferences;
    private int shareTask = 0;
    private int success = 0;
    private int resId = 0;
    private QualityType mCurrentQualityType;
    private QualityManager mQualityManager;

    /**
     * Holds the source of the current pause and goes back to PAUSE_RESUME_SOURCE_NONE after a
     * successful resume; pause() ignores calls while already paused, so the first source wins.
     */
    public int mPauseFrom = PAUSE_RESUME_SOURCE_NONE;
    /**
     * Filled by setPlayUrl from a URL's query parameters and reset by doRequire right after every
     * request is built, so a value lasts only until the next request.
     */
    public String start;
    /**
     * -100 marks that no channel was parsed; setPlayUrl reports success only when both start and a
     * cid other than -100 are present.
     */
    public int cid;
    /**
     * Single state object shared by the play, skip, update and pool threads here and sent out by
     * updateState; its fields are written without locking.
     */
    public RadioState mRadioState;
    public ChannelManager mChannelManager;
    private RadioManager mRadioManager;

    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

    private FmApp mFmApp;

    private Boolean isServiceRunning = true;

    /**
     * Starts on the online playlist with the last saved channel and the current quality type; the
     * focus listener is only built here and takes effect once PlayTask or resume requests audio
     * focus with it.
     */
    public Radio(RadioService rs, RadioReceiveListener rl) {
        mRadioService = rs;
        mRadioState = new RadioState();

        mOnlinePlaylist = new OnlinePlaylist(mRadioService, this);
        mOfflinePlaylist = new OfflinePlaylist(mRadioService, this);
        mRadioState.isOffline = false;
        // mPlaylist is the active playlist; switchOffline swaps it to mOfflinePlaylist, and
        // switchOnline, openOnline and destroy swap it back.
        mPlaylist = mOnlinePlaylist;
        mFmApp = (FmApp) mRadioService.getApplicationContext();
        mRadioManager = FmApp.getRadioManager(mRadioService);
        mFMSharedPreferences = mRadioManager.getSharedPreferences();
        mChannelManager = mRadioManager.getChannelManager();
        mQualityManager = FmApp.getQualityManager(mFmApp);
        // Remembered so playNextSong can see that the quality setting changed and fetch a new list
        // at the new bitrate.
        mCurrentQualityType = mQualityManager.getQualityType();

        mPlayer = new Player(rs, this, rl);
        mRadioState.channel = mChannelManager.getLastChannel();

        mAudioManager = (AudioManager)mRadioService.getSystemService(Context.AUDIO_SERVICE);
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    NLog.v(TAG, "Audiofocus gain transient, resume");
                    // resume() only acts when the pause came from the same source, so regaining
                    // focus never undoes a manual or call pause.
                    Radio.this.resume(PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                    break;
                // Full gain resumes a focus pause and restores volume after a duck; volume is left
                // alone while still paused, for example when the pause came from another source.
                case AudioManager.AUDIOFOCUS_GAIN:
                    NLog.v(TAG, "Audiofocus gain, set volume to 1.0f, resume.");
                    Radio.this.resume(PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                    if (!Radio.this.mRadioState.isPaused) {
                        Radio.this.mPlayer.setVolume(1.0f);
                    }
                    break;
                // Both kinds of loss pause with the focus source, so only a focus gain or a call
                // passing mPauseFrom, such as resumeAnyway, undoes them.
                case AudioManager.AUDIOFOCUS_LOSS:
                    NLog.v(TAG, "Audiofocus loss, pause manual.");
                    Radio.this.pause(PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    NLog.v(TAG, "Audiofocus loss transitent, pause manual.");
                    Radio.this.pause(PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                    break;
                // Ducking lowers the volume to 0.1 without pausing; AUDIOFOCUS_GAIN later sets it
                // back to 1.0.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (!Radio.this.mRadioState.isPaused) {
                        NLog.v(TAG, "Audiofocus loss transitent duck, set volumen to 0.1f.");
                        Radio.this.mPlayer.setVolume(0.1f);
                    }
                    break;
                }
            }
        };
    }

    public void showToast(int id) {
        showToast(mRadioService.getString(id));
    }

    /**
     * Posts the text to mHandler instead of showing it directly, so worker threads here can call
     * it; the handler shows it on the thread its looper belongs to.
     */
    public void showToast(String s) {
        Bundle data = new Bundle();
        data.putString("toast_message", s);
        Message msg = new Message();
        msg.setData(data);
        msg.what = TOAST_MESSAGE;
        mHandler.sendMessage(msg);
    }

    private ExecutorService mExecutorService;

    /**
     * Returns null for a null runnable instead of submitting it; the callers here do not keep the
     * Future.
     */
    private Future<?> executeTaskInPool(Runnable runnable) {
        return runnable != null ? FmApp.THREAD_POOL.submit(runnable) : null;
    }

    /**
     * PlayedRunnable copies song, duration, channel and bitrate from st in its constructor, on the
     * caller's thread, before the pool runs it.
     */
    private void doPlayedAsync(RadioState st) {
        PlayedRunnable runnable = new PlayedRunnable(st);
        executeTaskInPool(runnable);
    }

    private void doRequireAsync(String type, int channelId, boolean autoPlay) {
        doRequireAsync(type, channelId, autoPlay, null);
    }

    /**
     * Async requests go to FmApp.THREAD_POOL and cancel a request still running; sync requests run
     * on the calling thread.
     */
    private void doRequireAsync(String type, int channelId, boolean autoPlay, String start) {
        doRequire(type, channelId, autoPlay, start, true);
    }

    private void doRequireSync(String type, int channelId, boolean autoPlay) {
        doRequireSync(type, channelId, autoPlay, null);
    }

    private void doRequireSync(String type, int channelId, boolean autoPlay, String start) {
        doRequire(type, channelId, autoPlay, start, false);
    }

    /**
     * True only while a RequireRunnable's run() is in progress and stop() has not been called on
     * it.
     */
    private boolean isRequiring() {
        return mRequireRunnable != null && mRequireRunnable.isRunning();
    }

    /**
     * Flags the current runnable as cancelled so a late result is not applied, cancels
     * mRequireFuture when one is held, and drops both references.
     */
    private void cancelRequire() {
        if (mRequireRunnable != null) {
            mRequireRunnable.stop();
            mRequireRunnable = null;
        }

        if (mRequireFuture != null) {
            mRequireFuture.cancel(true);
            mRequireFuture = null;
        }
    }

    private RequireRunnable mRequireRunnable;
    private Future<?> mRequireFuture;
    /**
     * Builds a PlaylistParam from the current song and player: sid is "" when no song is loaded,
     * pt is the player position divided by 1000 (83500 gives 83.5), pb is the bitrate read from
     * the song URL and kbps the current quality setting.
     */
    private void doRequire(String type, int channelId, boolean autoPlay, String start, boolean asnyc) {
        NLog.v(TAG, "doRequire() type=" + type + " channel=" + channelId + " isRequiring()="
                + isRequiring());

        // Only async calls cancel a running request; a sync call just replaces the
        // mRequireRunnable reference.
        if (asnyc && isRequiring()) {
            cancelRequire();
        }

        PlaylistParam param = new PlaylistParam();
        param.type = type;
        param.sid = (mRadioState.song == null) ? "" : mRadioState.song.sid;
        param.cid = channelId;
        param.pt = (float)getCurrentSongPlayTime() / 1000;
        param.pb = getSongQuality(mRadioState);
        param.kbps = FmApp.getQualityManager(mRadioService).getQualityType().kbps();
        param.start = start;

        mRequireRunnable = new RequireRunnable(param, autoPlay);
        if (asnyc) {
            executeTaskInPool(mRequireRunnable);
        } else {
            mRequireRunnable.run();
        }

        // Reset after every request, sync or async, so an async request may already see these
        // cleared when it runs.
        this.start = null;
        this.cid = -100;
    }

    /**
     * Runs one playlist request and calls the success or failure handler on the same thread that
     * ran it.
     */
    private class RequireRunnable implements Runnable {
        private PlaylistParam mParam;
        private boolean mAutoPlay;
        private boolean mCancelled;
        private boolean mRunning;

        public RequireRunnable(PlaylistParam param, boolean autoPlay) {
            mParam = param;
            mAutoPlay = autoPlay;
            mCancelled = false;
        }

        /**
         * Only sets flags; run() checks mCancelled after the request returns, so the network call
         * still finishes, and the failure handlers do not check the flag.
         */
        public void stop() {
            mCancelled = true;
            mRunning = false;
        }

        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void run() {
            mRunning = true;
            NLog.v(TAG, "PlaylistAsyncTask doInBackground() param=" + mParam);
            try {
                // mPlaylist is read when run() starts, so a playlist swap made after submission
                // decides which playlist answers.
                Songs songs = mPlaylist.require(mParam, mAutoPlay);
                // When the WoFM manager is active, the image and MP3 URLs in the result are
                // rewritten before the list is used.
                if (mFmApp.getWoFMManager().isActive(mRadioService)) {
                    mFmApp.getWoFMManager().replaceImgUrl(songs);
                    mFmApp.getWoFMManager().replaceMp3Url(songs);
                }

                if (!mCancelled && songs != null) {
                    onPlaylistTaskSuccess(mParam.cid, mParam.type, songs, mAutoPlay);
                }
            } catch (ApiError e) {
                e.printStackTrace();
                onPlaylistTaskFailureApi(e);
            } catch (IOException e) {
                e.printStackTrace();
                onPlaylistTaskFailureIO(e);
            }
            // Also reached after a caught ApiError or IOException, since both catch blocks fall
            // through to here.
            mRunning = false;
        }
    }

    /**
     * Runs on the request's thread. A result whose kind is "session" keeps its list: only "n" and
     * "p" requests replace it, other types just restart play when autoPlay is set. Otherwise a
     * non-empty list replaces the playlist and may start playback, and an "n" request also saves
     * the channel as the last one.
     */
    private void onPlaylistTaskSuccess(int playlistCid, String requireType, Songs songs_,
            boolean autoPlay) {
        boolean isDJChannel = "session".equalsIgnoreCase(songs_.kind);

        StatisticsUtils.recordEvent(mRadioService, "request_online_playlist_success");
        NLog.v(TAG, "onPlaylistTaskSuccess mRadio.start=" + this.start + " mAutoPlay=" + autoPlay
                + " channel=" + playlistCid + " type=" + requireType + " isDJChannel="
                + isDJChannel + "|songs:" + songs_);

        try {
            if (isDJChannel && !"n".equalsIgnoreCase(requireType)
                    && !"p".equalsIgnoreCase(requireType)) {
                // dj channel only takes a new playlist for "n" and "p" requests
                NLog.v(TAG, "dj channel, ignore new playlist type=" + requireType + " autoplay="
                        + autoPlay);

                if (autoPlay) {
                    play(String.valueOf(playlistCid));
                }
            } else {
                List<Songs.Song> playlist_ = songs_.song;
                if (playlist_ != null && !playlist_.isEmpty()) {
                    mPlaylist.update(playlist_);

                    NLog.v(TAG, "requiring channel:" + playlistCid + " isDJChannel="
                            + isDJChannel + "|playlist:" + playlist_);
                    if (autoPlay) {
                        NLog.v(TAG, "autoplay new list");
                        play(String.valueOf(playlistCid));
                    }

                    if (requireType.equalsIgnoreCase("n")) {
                        FmApp.getRadioManager(mRadioService).getChannelManager()
                                .saveLastChannel(playlistCid);
                    }
                } else {
                    // playlist is empty
                    if (playlistCid == -3) {
                        // For channel -3 an empty list shows a toast formatted with "1" and posts
                        // MSG_SWITCH_CHANNEL with arg1 0, so the switch to channel 0 runs on
                        // mHandler's thread.
                        NLog.v(TAG, "no song in channel:" + playlistCid);

                        String msg = mRadioService.getResources().getString(
                                R.string.personal_offline_red_channel_cannot_play);
                        String toastText = String.format(msg, "1");
                        showToast(toastText);

                        mRadioState.canOp = true;
                        Message message = new Message();
                        message.what = MSG_SWITCH_CHANNEL;
                        message.arg1 = 0;
                        mHandler.sendMessage(message);
                    } else {
                        mRadioState.canOp = true;
                    }
                }
            }
        } finally {
            // The finally block runs even if play() or the switch throws: a non-autoplay request
            // such as a like unlocks the controls unless paused, and every outcome broadcasts
            // state.
            if (!autoPlay && !mRadioState.isPaused) {
                mRadioState.canOp = true;
            }
            updateState();
        }
    }

    /**
     * A token error as judged by ErrorHandler logs out, switches to channel 0 and opens the
     * warning screen with code -3; other API errors show a toast and try offline playback.
     */
    private void onPlaylistTaskFailureApi(ApiError e) {
        NLog.v(TAG, "onPlaylistTaskFailureApi() error=" + e);

        boolean switchToWebLogin = ErrorHandler.isTokenError(e.code);
        if (switchToWebLogin) {
            logout();
            switchChannel(0);
            showWarning(-3, 0);
        } else {
            NLog.v(TAG, "onPlaylistTaskFailureApi, try switch offline");
            showToast(R.string.error_online_playlist);
            trySwitchOffline();
        }
    }

    /**
     * IO failures unlock the controls before trying offline playback, which the API failure path
     * does not do.
     */
    private void onPlaylistTaskFailureIO(IOException e) {
        NLog.v(TAG, "onPlaylistTaskFailureIO() ex=" + e);
        showToast(R.string.error_online_playlist);
        mRadioState.canOp = true;
        trySwitchOffline();
    }

    /**
     * Offline playback needs at least one non-empty offline channel; otherwise the radio pauses
     * with the error source and broadcasts state.
     */
    private void trySwitchOffline() {
        if (canSwitchOffline()) {
            NLog.v(TAG, "switch radio offline successful");

            switchOffline(mRadioState.channel != null ? mRadioState.channel.id : 0);
        } else {
            NLog.v(TAG, "cannot switch offline");
            pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
            updateState();
        }
    }

    /**
     * Copies the start and cid query parameters of a URL into the fields, with -100 as the cid
     * fallback. For "x?start=abc&cid=5" it sets start "abc" and cid 5 and returns true; a null URL
     * returns false and leaves the fields unchanged.
     */
    private boolean setPlayUrl(String playUrl) {
        boolean st = false;
        if (playUrl != null) {
            Uri data = Uri.parse(playUrl);
            String start = data.getQueryParameter("start");
            String cid = data.getQueryParameter("cid");
            this.start = start;
            this.cid = Utils.parseInt(cid, -100);
            st = (start != null && this.cid != -100);
        }
        return st;
    }

    /**
     * Advances to the next song. A new "p" list is fetched when channel -3's playlist has run out
     * or the quality setting changed since the last call; otherwise the finished song is reported
     * and the next one comes from the current list.
     */
    public void playNextSong() {
        if (mRadioState == null || mRadioState.channel == null) {
            return;
        }

        // && binds tighter than ||, so the quality check applies on every channel, not only -3.
        if (mRadioState.channel.id == -3 && mPlaylist.empty()
                || mCurrentQualityType != mQualityManager.getQualityType()) {
            mRadioState.canOp = false;
            NLog.v(TAG, "last song require new list");
            mPlayer.stop();
            doRequireAsync("p", mRadioState.channel.id, true);
        } else {
            mPlayer.stop();
            // The finished song's details are taken for the report before the next one starts.
            played(mRadioState);
            play();
        }

        // Updated after either branch, so one quality change causes only one refetch.
        mCurrentQualityType = mQualityManager.getQualityType();
    }

    /**
     * Each call starts a new thread running PlayTask; a null channel keeps the current one.
     */
    public void play() {
        Thread playThread = new Thread(new PlayTask(null));
        playThread.start();
    }

    /**
     * id is a channel id as text; PlayTask switches channel when it differs from the current id.
     */
    public void play(String id) {
        Thread playThread = new Thread(new PlayTask(id));
        playThread.start();
    }

    public void played(RadioState st) {
        doPlayedAsync(st);
    }

    /**
     * Uploads offline play records only while the radio is online.
     */
    public void sync() {
        if (!mRadioState.isOffline) {
            OfflineManager.getInstance().uploadRecords();
        }
    }

    /**
     * Ignored when already paused or when no song is loaded; canOp is cleared, so like() is
     * refused while paused.
     */
    public void pause(int pauseFrom) {
        if (!mRadioState.isPaused && mRadioState.song != null) {
            mRadioState.isPaused = true;
            mPauseFrom = pauseFrom;
            mRadioState.canOp = false;
            mPlayer.pause();
            updateState();
            NLog.v(TAG, "Paused from: " + pauseFrom);
        }
    }

    public void stop() {
        mPlayer.stop();
    }

    /**
     * Resumes only when paused by exactly resumeFrom with a song loaded and audio focus granted;
     * if focus is refused, everything stays paused and nothing is broadcast.
     */
    public void resume(int resumeFrom) {
        if (mRadioState.isPaused && mPauseFrom == resumeFrom && mRadioState.song != null) {
            int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                NLog.v(TAG, "Audiofocus granted in resume, resumeSource: " + resumeFrom);
                mRadioState.isPaused = false;
                mRadioState.isResumed = true;
                mRadioState.canOp = true;
                mPauseFrom = PAUSE_RESUME_SOURCE_NONE;
                mPlayer.resume();
                NLog.v(TAG, "Resumed from: " + resumeFrom);
                updateState();
            }
        }
    }

    /**
     * Passes the stored source, so the source check in resume passes; audio focus must still be
     * granted.
     */
    public void resumeAnyway() {
        resume(mPauseFrom);
        StatisticsUtils.recordEvent(mRadioService, "Resume", "force");
    }

    /**
     * Stops the pending request, the playlist and the player, resets the shared state to stopped
     * and online, and gives up audio focus; mPlayer is destroyed and nothing here recreates it.
     */
    public void destroy() {
        cancelRequire();
        if (mPlaylist != null) {
            mPlaylist.stop();
        }
        mPlayer.stop();
        mPlayer.destroy();

        isServiceRunning = false;

        mRadioState.canOp = false;
        mRadioState.isStoped = true;
        mRadioState.song = null;
        mRadioState.hasSong = false;
        mRadioState.isPaused = false;
        mRadioState.isResumed = false;
        mRadioState.isOffline = false;
        mRadioState.errorState = 0;
        mPlaylist = mOnlinePlaylist;

        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * Flips the like flag locally first, then sends "u" to unlike or "r" to like as a non-autoplay
     * request; canOp stays false until a later step sets it, such as the finally block in
     * onPlaylistTaskSuccess.
     */
    public void like() {
        if (mRadioState == null || !mRadioState.canOp || mRadioState.song == null) {
            return;
        }

        mRadioState.canOp = false;
        String op = mRadioState.song.isLike() ? "u" : "r";
        if (op.equalsIgnoreCase("u")) {
            mRadioState.song.setLike(false);
        } else {
            mRadioState.song.setLike(true);
        }

        // Falls back to channel 0 when none is set; with no channel at all the flag stays flipped
        // but no request is sent.
        if (mRadioState.channel == null)
            mRadioState.channel = mChannelManager.getChannel(0);
        if (mRadioState.channel != null)
            doRequireAsync(op, mRadioState.channel.id, false);
    }

    /**
     * Pauses the player without marking RadioState paused, then requests an autoplaying "b" list;
     * on channel -3 with an empty playlist it instead shows a toast, saves channel 0 as last and
     * switches to it.
     */
    public void hate() {
        if (mRadioState.channel == null) {
            mRadioState.channel = mChannelManager.getChannel(0);
            if (mRadioState.channel == null) {
                return;
            }
        }

        mRadioState.canOp = false;
        mPlayer.pause();

        if (mRadioState.channel.id == -3 && mPlaylist != null && mPlaylist.empty()) {
            Utils.showToastLonger(mRadioService, R.string.no_heart_song);
            mRadioState.channel = mChannelManager.getChannel(0);
            mChannelManager.saveLastChannel(0);
            switchChannel(0);
        } else {
            doRequireAsync("b", mRadioState.channel.id, true);
        }
    }

    /**
     * Runs SkipThread on a new thread because it makes its request inline.
     */
    public void skip() {
        Thread skipThread = new Thread(new SkipThread());
        skipThread.start();
    }

    /**
     * The whole URL is passed as the start value of an autoplaying "n" request on the current
     * channel; the offline playlist skips the network check.
     */
    public void playByUrl(String playUrl) {
        if (mRadioState.channel == null) {
            mRadioState.channel = mChannelManager.getChannel(0);
            if (mRadioState.channel == null) {
                return;
            }
        }

        if (mPlaylist.isOffline() || NetworkHelper.isNetworkAvailable(mRadioService)) {
            mPlayer.stop();
            doRequireAsync("n", mRadioState.channel.id, true, playUrl);
        } else {
            pause(PAUSE_RESUME_SOURCE_ERROR);
            Utils.showToast(mRadioService, R.string.online_error_no_network);
        }
    }

    /**
     * True as soon as any offline channel has content; an empty channel list gives false.
     */
    public boolean canSwitchOffline() {
        boolean canSwitchOffline_ = false;
        OfflineManager manager = OfflineManager.getInstance();
        for (String key : manager.getChannels()) {
            if (!manager.isEmpty(key)) {
                canSwitchOffline_ = true;
                NLog.d(TAG, "canSwitchOffline to id:" + key);
                break;
            }
        }

        if (!canSwitchOffline_) {
            NLog.d(TAG, "canSwitchOffline " + canSwitchOffline_);
        }

        return canSwitchOffline_;
    }

    /**
     * Picks an offline channel: cid itself when it has cached songs, else -3, and if that is empty
     * the first non-empty offline channel. Example: cid 7 with no cache becomes -3; if -3 is empty
     * and "2" is the first channel with songs, cid becomes 2 and the state channel follows.
     */
    public void switchOffline(int cid) {
        if (OfflineManager.getInstance().getCacheCount(String.valueOf(cid)) == 0) {
            cid = -3;
        }

        OfflineManager manager = OfflineManager.getInstance();
        if (manager.isEmpty(String.valueOf(cid))) {
            for (String key : manager.getChannels()) {
                if (!manager.isEmpty(key)) {
                    cid = Utils.parseInt(key, cid);
                    mRadioState.channel = mChannelManager.getChannel(cid);
                    break;
                }
            }
        }

        mOfflinePlaylist.updateChannel(cid);
        boolean emptyOfflinePlaylist = mOfflinePlaylist.empty();

        boolean justStarted = mRadioState.song == null;
        NLog.v(TAG, "justStarted==" + justStarted);

        NLog.v(TAG, "switchOffline success now cid=" + cid);
        updateState();

        // The playlist is swapped only when the offline list has songs and the radio is not
        // already offline; an empty list sets errorState 11, which PlayTask checks later.
        if (!emptyOfflinePlaylist) {
            if (!mRadioState.isOffline) {
                mPlaylist = mOfflinePlaylist;
                mRadioState.isOffline = true;
                mOnlinePlaylist.reset();
                mRadioState.canOp = true;
                updateState();
                NLog.v(TAG, "switchOffline success pre channel=" + mRadioState.channel);

                if (mRadioState.channel == null) {
                    mRadioState.channel = mChannelManager.getChannel(cid);
                }
                NLog.v(TAG, "switchOffline success now channel=" + mRadioState.channel);

                showToast(mRadioService.getString(R.string.offline_start));
            }
        } else {
            // no offline song
            mRadioState.errorState = 11;
        }

        // Whether or not a swap happened, FmApp opens offline mode and an "n" request for cid runs
        // on the active playlist, autoplaying unless paused.
        mFmApp.openOffline();

        doRequireAsync("n", cid, !mRadioState.isPaused);

    }

    /**
     * Sets errorState 11 and opens the warning screen with code 4 and target channel -100.
     */
    public void offlineFail() {
        mRadioState.errorState = 11;
        showWarning(4, -100);
    }

    /**
     * Chooses online or offline from settings and network: forced offline always goes offline;
     * Wi-Fi goes online; mobile data goes online if the WoFM manager is active or
     * "pref_key_online_3g" is set, otherwise offline when offline content exists or offlineFail;
     * no active network goes offline or fails the same way.
     */
    public void switchChannel(int cid) {
        mRadioState.canOp = false;

        StatisticsUtils.recordEvent(mRadioService, "switch_channel" + cid);

        if (mFMSharedPreferences.getBoolean("pref_key_force_offline", false))
        {
            switchOffline(cid);
        } else {
            boolean canOnline3G = mFMSharedPreferences.getBoolean("pref_key_online_3g", false);

            if (NetworkHelper.isActiveNetWorkWifi(mRadioService)) {
                switchOnline(cid);
            } else if (NetworkHelper.isActiveNetworkMobile(mRadioService)) {
                if (mFmApp.getWoFMManager().isActive(mRadioService)) {
                    switchOnline(cid);
                } else if (!canOnline3G) {
                    if (canSwitchOffline()) {

                        switchOffline(cid);
                    } else {
                        offlineFail();
                    }
                } else
                    switchOnline(cid); // canOnline3G
            } else {
                if (canSwitchOffline()) {
                    switchOffline(cid);
                } else {
                    offlineFail();
                }
            }
        }
    }

    /**
     * Leaves offline mode if needed, clears the "offline_switch_channel" preference, closes
     * offline mode in FmApp and requests an autoplaying "n" list for cid.
     */
    public void switchOnline(int cid) {
        NLog.v(TAG, "switchOnline");

        if (mRadioState.isOffline) {
            mRadioState.isOffline = false;
            mRadioState.canOp = false;
            mPlaylist = mOnlinePlaylist;
            mRadioState.errorState = 0;
        }

        mFMSharedPreferences.putBoolean("offline_switch_channel", false);
        mFmApp.closeOffline();
        doRequireAsync("n", cid, true);
    }

    /**
     * Same return to the online playlist as switchOnline, but without requesting a new list.
     */
    public void openOnline() {
        if (mRadioState.isOffline) {
            mRadioState.isOffline = false;
            mRadioState.canOp = false;
            mPlaylist = mOnlinePlaylist;
            mRadioState.errorState = 0;
        }

        mFMSharedPreferences.putBoolean("offline_switch_channel", false);
        mFmApp.closeOffline();
    }

    public void updateState() {
        updateState(false);
    }

    /**
     * Recomputes the derived flags from the playlist, song and player before broadcasting, so
     * callers only change the primary fields.
     */
    class UpdateStateTask implements Runnable {
        private boolean forceUpdateNotification;
        public UpdateStateTask(boolean forceUpdate) {
            forceUpdateNotification = forceUpdate;
        }

        @Override
        public void run() {
            if (mRadioState != null) {
                mRadioState.isLogin = FmApp.isLogin(mRadioService);
                // 非常重要
                mRadioState.isOffline = mPlaylist.isOffline();

                mRadioState.hasSong = mRadioState.song != null;
                // The player position is read on this new thread at the time it runs, not when
                // updateState was called.
                mRadioState.playPosition = getCurrentSongPlayTime();
                if (mRadioState.hasSong) {
                    mRadioState.isLike = mRadioState.song.isLike();
                }
                NLog.d(TAG, "UpdateStateTask:" + mRadioState);
                RadioService.sendState(mRadioService, mRadioState);
                mRadioService.sendNotification(mRadioState);
            }
        }

    }

    /**
     * Each call starts its own thread, so two quick calls can broadcast in either order.
     */
    public void updateState(boolean forceUpdateNotification) {
        Thread thread = new Thread(new UpdateStateTask(forceUpdateNotification));
        thread.start();
    }

    public void logout() {
        FmApp.logout(mFmApp);
    }

    /**
     * Code 0 does nothing; any other code clears errorState, opens WarningActivity in a new task
     * with the code and target channel, and broadcasts state.
     */
    protected void showWarning(int code, Integer toChannelId) {
        if (code != 0) {
            mRadioState.errorState = 0;
            Intent dialogIntent = new Intent(mRadioService, WarningActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            dialogIntent.putExtra("code", code);
            dialogIntent.putExtra("to_channel", toChannelId);
            mRadioService.startActivity(dialogIntent);

            // update state
            updateState();
        }
    }

    /**
     * Fields are read when the task is created, from the RadioState object the caller passed, and
     * channel must be non-null then.
     */
    private class PlayedRunnable implements Runnable {
        private final Songs.Song song;
        private final int playDuration;
        private final int channelId;
        private final int pb;

        public PlayedRunnable(RadioState radioState) {
            this.song = radioState.song;
            this.playDuration = radioState.playDuration;
            this.channelId = radioState.channel.id;
            // pb is parsed from the song URL at construction and is 0 when there is no song or no
            // number.
            this.pb = getSongQuality(radioState);
        }

        @Override
        public void run() {
            // The event is recorded only for the online playlist, chosen when run() executes;
            // either playlist receives the played report.
            if (mRadioService != null && mPlaylist instanceof OnlinePlaylist) {
                StatisticsUtils.recordEvent(mRadioService, "request_online_playlist");
            }
            mPlaylist.played(song, playDuration, channelId, pb);
        }
    }

    /**
     * Builds an http share link on a fixed host. With a non-empty start it adds a start query of
     * songId, start and channelId joined by "g", plus cid: channelId 5, songId "12", start "ab"
     * give "/?start=12gabg5&cid=5". Without start only the host is returned.
     */
    public static String getShareSongHref(int channelId, String songId, String start) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("http://");
        sBuilder.append("douban.fm");
        String ret;
        if (start != null && !start.equals("")) {
            sBuilder.append("/?start=");
            sBuilder.append(songId);
            sBuilder.append("g");
            sBuilder.append(start);
            sBuilder.append("g");
            sBuilder.append(channelId);
            sBuilder.append("&cid=");
            sBuilder.append(channelId);
            ret = sBuilder.toString();
        } else {
            ret = sBuilder.toString();
        }
        return ret;
    }

    /**
     * Returns 0 for a null state or song, or when Utils.getSongQuality's text is not an integer.
     */
    private int getSongQuality(RadioState st) {
        NLog.v(TAG, "getSongQuality() st=" + st);
        int quality = 0;
        if (st != null && st.song != null) {
            try {
                quality = Integer.valueOf(Utils.getSongQuality(st.song.url).toString());
            } catch (NumberFormatException e) {
            }
        }
        return quality;
    }

    /**
     * Decides whether to resume the paused song, handle a stored error or load a new song, based
     * on the shared state.
     */
    class PlayTask implements Runnable {
        private String channel;

        PlayTask(String channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            if (mRadioState == null) {
                mRadioState = new RadioState();
            }

            // A switch is needed when no channel is set or when channel names an id other than the
            // current one.
            boolean switchChannel = false;
            if (mRadioState.channel == null) {
                switchChannel = true;
            } else if (channel != null && !channel.equals(String.valueOf(mRadioState.channel.id))) {
                switchChannel = true;
            }

            // With no current channel, the channel list is initialised and channel is parsed with
            // 0 as fallback, so play() with null starts on channel 0.
            if (mRadioState.channel == null) {
                mChannelManager.init();
                mRadioState.channel = mChannelManager.getChannel(Utils.parseInt(channel, 0));
            }
            NLog.v(TAG, "play task run() start channel=" + mRadioState.channel);

            mRadioState.isStoped = false;

            NLog.v(TAG, "play task run() mRadioState=" + mRadioState);
            // Paused without error on the same channel: resume, unless the network changed while
            // paused and is now mobile, which shows warning 3; the flag is cleared either way.
            if (mRadioState.isPaused && mRadioState.song != null
                    && mRadioState.errorState == 0 && !switchChannel) {
                if (RadioService.netChangeWhenPause && NetworkHelper.isActiveNetworkMobile(mRadioService)) {
                    showWarning(3, -100);
                } else {
                    resume(mPauseFrom);
                    updateState();
                }
                RadioService.netChangeWhenPause = false;
            } else if (mRadioState.isPaused && mRadioState.errorState != 0) {
                switch (mRadioState.errorState) {
                    case 11:
                        break;
                    case 18:
                        NLog.v(TAG, "play task run() ERROR_SWITCH_OFFLINE");
                        if (NetworkHelper.isActiveNetworkMobile(mRadioService)) {
                            showWarning(3, -100);
                            return;
                        }
                        break;
                    case 19:
                        boolean isOfflineOn = OfflineManager.getInstance().getSetting()
                                .isOfflineOn();
                        NLog.v(TAG, "play task run() ERROR_OFFLINE_FORBIDDEN offline=" + isOfflineOn);
                        if (isOfflineOn) {
                            mRadioState.errorState = 0;
                            resume(mPauseFrom);
                        } else {
                            showToast(mRadioService.getString(R.string.error_no_network_no_offline));
                        }
                        return;
                    default:
                        return;
                }
                NLog.v(TAG, "play task run() ERROR_NO_OFFLINE_SONG");
            } else {
                // Fresh play: clears any error and switches channel when asked, initialising the
                // channel list once more if the id is unknown.
                mRadioState.errorState = 0;
                if (channel != null && mRadioState.channel != null
                        && !channel.equals(String.valueOf(mRadioState.channel.id))) {
                    NLog.v(TAG, "success switch to channel = " + channel);
                    mRadioState.channel = mChannelManager.getChannel(Utils.parseInt(channel, 0));
                    if (mRadioState.channel == null) {// fail
                        mChannelManager.init();
                        mRadioState.channel = mChannelManager.getChannel(Utils.parseInt(channel, 0));
                    }
                }
                mRadioState.isPaused = false;
                mRadioState.isResumed = false;

                mRadioState.song = mPlaylist.getNextSong();
                NLog.v(TAG, "play run, get next song, channel=" + mRadioState.channel);

                // No next song: offline falls back to channel 0, online fetches an autoplaying "n"
                // list inline on this thread.
                if (mRadioState.song == null) {
                    // if mRadioState.isOffline, the current playlist
                    // is offline and empty, switch to channel 0
                    if (mRadioState.isOffline) {
                        switchChannel(0);
                    } else {
                        // require new playlist
                        mRadioState.canOp = false;
                        NLog.v(TAG, "empty require new list");
                        if (mRadioState.channel != null) {
                            doRequireSync("n", mRadioState.channel.id, true);
                        }
                    }

                } else {
                    NLog.v(TAG, "next song: " + mRadioState.song.title);

                    // Playback starts only if audio focus is granted; if refused, the song is set
                    // in the state but not played and no state is sent.
                    int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        NLog.v(TAG, "Audiofocus granted in play()");
                        mRadioState.isLike = mRadioState.song.isLike();
                        if (mPlayer != null) {
                            mPlayer.play(mRadioState.song);
                            updateState();
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepares a Looper, fades out and runs an "s" request inline, then posts a quit and loops
     * until that quit runs, so messages queued on this thread are handled before it ends.
     */
    class SkipThread implements Runnable {

        @Override
        public void run() {
            // Prepared before the checks, so the early returns below leave without looping.
            Looper.prepare();
            if (mRadioState == null) {
                return;
            } else if (mPlayer == null) {
                return;
            } else if (mRadioState.channel == null) {
                return;
            }
            NLog.d(TAG, "SkipThread");
            mRadioState.canOp = false;

            // Skipping goes ahead when the playlist is offline or a network is available;
            // otherwise it pauses with the error source and shows a toast.
            if (mPlaylist.isOffline() || NetworkHelper.isNetworkAvailable(mRadioService)) {
                mPlayer.fadeOut();
                doRequireSync("s", mRadioState.channel.id, true);
            } else {
                pause(PAUSE_RESUME_SOURCE_ERROR);
                showToast(mRadioService.getString(R.string.online_error_no_network));
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            });
            Looper.loop();
        }
    }

    /**
     * Created with the looper of the thread that constructs Radio; it shows toasts and runs
     * channel switches posted from worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_MESSAGE:
                    if (msg.getData() != null && msg.getData().getString("toast_message") != null) {
                        Utils.showToast(mRadioService, msg.getData().getString("toast_message"));
                    }
                    break;
                case MSG_SWITCH_CHANNEL: {
                    int channelId = msg.arg1;
                    switchChannel(channelId);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Returns whatever Player.getPosition gives; doRequire divides it by 1000 for pt.
     */
    public int getCurrentSongPlayTime() {
        return mPlayer.getPosition();
    }
}
