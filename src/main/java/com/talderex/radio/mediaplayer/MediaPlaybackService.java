/*
 * Runs audio playback in a background service. It keeps the current play list in a PlaybackList,
 * drives a MultiPlayer through one Handler, and reports changes through broadcasts, an event bus,
 * the foreground notification, the lock-screen RemoteControlClient and a widget. Commands come
 * from bound clients through LocalBinder, from start intents, from a registered receiver and from
 * bus events, and most of them lead into play, pause, next, prev, like or ban. Channel types ask
 * the server for new songs in a GetPlayListTask that reads a shared PlaylistParam. Programme and
 * downloaded types load from the API or the local database, and each task checks on return that
 * the list type and id are still current. Failed songs are skipped forward until the walk returns
 * to the first failure, and ten idle minutes stop the service.
 */
package com.talderex.radio.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataEditor;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.talderex.api.Utils;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.QQSongListInfo;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.song.AllPlaySource;
import com.talderex.radio.apimodel.song.PartnerSource;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPreUtils;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.fragment.album.AlbumPlayer;
import com.talderex.radio.ui.fragment.local.LocalSong;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.ui.notification.FMNotification;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.ui.widget.AppWidgetSmall;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.BluetoothUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.MusicUtils;
import com.talderex.radio.utils.MySpinSdkUtils;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.RateUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SongPlayUtils;
import com.talderex.radio.utils.SongSourceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.WatchUtils;
import com.talderex.radio.utils.WatchUtilsHelper;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeoutException;

/**
 * Provides "background" audio playback capabilities, allowing the user to
 * switch between activities without stopping playback.
 */
public class MediaPlaybackService extends Service implements MySpinServerSDK.ConnectionStateListener {
    /**
     * Play list type codes kept in playListType. Groups of these codes decide whether next asks
     * the server, whether prev is allowed, whether the notification shows a fixed list and which
     * category the analytics log gets.
     */
    public static final int PLAYBACKLIST_TYPE_CHANNEL = 0;
    public static final int PLAYBACKLIST_TYPE_PROGRAMME = 1;
    public static final int PLAYBACKLIST_TYPE_LOCAL = 2;
    public static final int PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG = 3;
    public static final int PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME = 4;
    public static final int PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL = 5;
    public static final int PLAYBACKLIST_TYPE_COLLECT_CHANNEL = 6;
    public static final int PLAYBACKLIST_TYPE_COLLECT_PROGRAMME = 7;
    public static final int PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE = 8;
    public static final int PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE = 9;
    public static final int PLAYBACKLIST_TYPE_RED_HEART = 10;
    public static final int PLAYBACKLIST_TYPE_RED_HEART_OFFLINE = 11;
    public static final int PLAYBACKLIST_TYPE_SHARE = 12;
    public static final int PLAYBACKLIST_TYPE_SHARE_OFFLINE = 13;
    public static final int PLAYBACKLIST_TYPE_USER_DAILY = 14;
    public static final int PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE = 15;
    public static final int PLAYBACKLIST_TYPE_MY_PLAY_HISTORY = 16;
    public static final int PLAYBACKLIST_TYPE_ALBUM_ONLINE = 17;
    public static final int PLAYBACKLIST_TYPE_ALBUM_OFFLINE = 18;
    public static final int PLAYBACKLIST_TYPE_ARTIST_PROGRAMME = 19;
    public static final int PLAYBACKLIST_TYPE_SINGLE_SONG = 20;
    public static final int PLAYBACKLIST_TYPE_MY_UNBAN_HISTORY = 21;
    /**
     * Actions broadcast by the notify methods. STATE_CHANGE, META_CHANGE and COVER_CHANGE are also
     * the keys that updateRemote passes to the remote control client and the widget.
     */
    public static final String META_CHANGE = "com.talderex.radio.meta_change";
    public static final String STATE_CHANGE = "com.talderex.radio.state_change";
    public static final String COVER_CHANGE = "com.talderex.radio.cover_change";
    public static final String LIKE_STATE_CHANGE = "com.talderex.radio.like.state.change";
    public static final String CHANNEL_CHANGE = "com.talderex.radio.channel_change";
    public static final String PLAY_ON_MOBILE_CHANGE = "com.talderex.radio.play.mobile";
    /**
     * Action whose "com.talderex.radio.extra_cmd" string carries one of the CMD_ values.
     * handleIntent reads a command only from intents with this action; the *_ACTION strings are
     * matched against the intent's own action.
     */
    public static final String RADIO_COMMAND_ACION = "com.talderex.radio.action.radio_command";
    public static final String PAUSE_ACTION = "com.talderex.radio.pause";
    public static final String PLAY_ACTION = "com.talderex.radio.play";
    public static final String NEXT_ACTION = "com.talderex.radio.next";
    public static final String PREV_ACTION = "com.talderex.radio.prev";
    public static final String LIKE_ACTION = "com.talderex.radio.like";
    public static final String BAN_ACTION = "com.talderex.radio.ban";
    public static final String CANCEL_LIKE_ACTION = "com.talderex.radio.cancel.like";
    public static final String TOGGLE_LIKE_ACTION = "com.talderex.radio.toggle.like";
    public static final String QUIT_ACTION = "com.talderex.radio.quit";
    public static final String PLAY_ACTION_SMALL = "com.talderex.radio.play.small";
    public static final String PAUSE_ACTION_SMALL = "com.talderex.radio.pause.small";
    public static final String NEXT_ACTION_SMALL = "com.talderex.radio.next.small";
    public static final String PREV_ACTION_SMALL = "com.talderex.radio.prev.small";
    public static final String BAN_ACTION_SMALL = "com.talderex.radio.ban.small";
    public static final String TOGGLE_LIKE_ACTION_SMALL = "com.talderex.radio.toggle.like.small";
    public static final String CMD_PLAY = "play";
    public static final String CMD_PAUSE = "pause";
    public static final String CMD_PREV = "prev";
    public static final String CMD_NEXT = "next";
    public static final String CMD_LIKE = "like";
    public static final String CMD_CANCEL_LIKE = "cancel_like";
    public static final String CMD_BAN = "ban";
    public static final String CMD_QUIT = "quit";
    public static final String CMD_TOGGLE_PAUSE = "toggle_pause";
    public static final String CMD_TOGGLE_LIKE = "toggle_like";
    public static final String CMD_PREV_DEVICE = "pre_device";
    /**
     * Boolean extra that onStartCommand checks to hand a media-button intent back to
     * MediaButtonIntentReceiver.completeWakefulIntent once it has been handled.
     */
    public static final String FROM_MEDIA_BUTTON = "from_media_button";
    public static final int TYPE_PLAYING_SONG_CHANNEL = 0x111;
    public static final int TYPE_PLAYING_SONG_LIST = 0x112;
    public static final int NOW = 1;
    public static final int NEXT = 2;
    private static final int NOTIFICATION_ID = 100000;
    /**
     * Operation codes sent as param.type with a channel list request. gotoNext sends OP_SKIP for a
     * forced move and OP_END_NEW at the natural end, OP_NEW starts afresh, OP_END marks a
     * completed song in the log, OP_LIKE and OP_CANCEL_LIKE follow a like change and OP_HATE
     * follows a ban.
     */
    private static final String OP_END_NEW = "p";
    private static final String OP_NEW = "n";
    private static final String OP_END = "e";
    public static final String OP_SKIP = "s";
    private static final String OP_LIKE = "r";
    private static final String OP_CANCEL_LIKE = "u";
    private static final String OP_HATE = "b";
    /**
     * 60000 ms × 10 = 600000 ms, ten minutes. gotoIdleState, onCreate and onUnbind wait this long
     * before delayedStopHandler checks whether the service may stop.
     */
    private static final int IDLE_DELAY = 60000 * 10;
    /**
     * Message codes for mediaPlayHandler. This class itself posts only the fade, network, focus
     * and play-list codes. The TRACK_*, SERVICE_DIED, BUFFER_COMPLETED and RELEASE_WAKE_LOCK codes
     * must come from whoever holds the handler, which preparePlayer gives to the MultiPlayer and
     * getMediaPlayHandler hands out.
     */
    protected static final int TRACK_ENDED = 0x08;
    protected static final int RELEASE_WAKE_LOCK = 0x0A;
    protected static final int SERVICE_DIED = 0x09;
    protected static final int UPDATE_PLAY_LIST = 0x0B;
    protected static final int TRACK_WENT_TO_NEXT = 0x07;
    protected static final int TRACK_PREPARED = 0x06;
    private static final int FADE_UP = 0x02;
    private static final int FADE_DOWN = 0x01;
    protected static final int GET_LOCAL_TRACK_COVER = 0x04;
    protected static final int GET_LOCAL_IMAGE_LOADER_COVER = 0x05;
    public static final int AUDIO_FOCUS_CHANGE = 0x03;
    public static final String ACTION_EMPTY_PLAY_LIST = "com.talderex.radio.empty.list";
    public static final String ACTION_SKIP_ERROR_SONG = "com.talderex.radio.skip.error.song";
    protected static final int BUFFER_COMPLETED = 0x0D;
    protected static final int NETWORK_STATE_CHANGED = 0x0C;
    protected static final int TRACK_TIME_OUT = 0x0E;
    protected static final int TRACK_IO_EXCEPTION = 0x0F;
    protected static final int TRACK_NETWORK_EXCEPTION = 0x10;
    protected static final int TRACK_URL_EXCEPTION = 0x11;
    public static final String TAG = "MediaPlaybackService";
    private static final boolean DEBUG = false;
    /**
     * does this status supposed to play? 判断其逻辑是是否处于准备播放状态
     */
    private boolean isSupposedToBePlaying = true;
    /**
     * 在应用没有声音焦点时，就会停播，false，在音频焦点切回来时，会重新播放丢失音频焦点前正在播放的音频
     */
    private boolean pausedByTransientLossOfFocus = false;
    /**
     * Artwork for the current song. onImageLoadSuccesses sets it, and a load start or failure
     * clears it. getCover reads it under the service lock, and a null value makes a network change
     * try the cover again.
     */
    @SuppressWarnings("UnusedDeclaration")
    private Bitmap cover;
    /**
     * One of the COVER_LOADING_ values, kept in step with cover and sent as the extra of each
     * COVER_CHANGE broadcast.
     */
    private int coverLoadingState = COVER_LOADING_START;
    public static final int COVER_LOADING_START = 0;
    public static final int COVER_LOADING_COMPLETE = 1;
    public static final int COVER_LOADING_CANCELED = 2;
    public static final int COVER_LOADING_FAILED = 3;
    private ComponentName mediaButtonReceiverComponent;
    private AudioManager audioManager;
    private MultiPlayer multiPlayer;
    /**
     * Index of the current song in playbackList. It is -1 after an empty update, and
     * openCurrentAndNext replaces any value outside the list with 0 before opening.
     */
    public int playPos;
    /**
     * Position that setNextTrack queued on the player as its next data source. TRACK_WENT_TO_NEXT
     * adopts it as playPos when the player moves on by itself.
     */
    private int nextPlayPos;
    private PlaybackList playbackList;
    /**
     * Consecutive open failures since the last good open. tryNextSong counts them up, and
     * doPlaySong shows the skip notice when the count is above zero, then resets it.
     */
    private int openFailedCounter = 0;
    /**
     * Bitrate sent with the previous channel request. Each request reports it as pb and then
     * stores the bitrate now in use. For example, a switch from 64 to 128 kbps sends pb 64, kbps
     * 128.
     */
    private int prevKbps = QualityType.QUALITY_LOW.kbps();
    /**
     * -1 means no list is loaded; clear() puts it back to -1.
     */
    private int playListType = -1;
    /**
     * -1 makes the private getChannelPlayList refuse to fetch.
     */
    private int playListId = -1;
    private String playListName;
    /**
     * Volume multiplier moved by the fade messages between 0.2 and 1.0. play resets it to 1.0
     * before starting.
     */
    private float currentVolume = 1.0f;
    /**
     * Partial wake lock made non-reference-counted in onCreate, so a single release frees it
     * however often it was acquired.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Our BroadcastReceiver for SDCard Mount/Unmount_Notification Intent.
     */
    private BroadcastReceiver unMountReceiver = null;
    /**
     * 蓝牙耳机 listener
     */
    private BluetoothHeadsetReceiver bluetoothHeadsetReceiver = null;
    /**
     * Request parameters shared by every channel fetch and by the completion log. The main thread
     * writes them just before a GetPlayListTask starts. The task reads them again inside call, so
     * it sees the values written last.
     */
    private PlaylistParam param;
    /**
     * Start id from the latest onStartCommand. stopSelf(int) ignores this id if a newer start
     * command has arrived since, so a late idle stop cannot end a freshly started service.
     */
    private int serviceStartId = -1;
    private ActionLogManager actionLogManager;
    private PlayLogManager playLogManager;
    /**
     * Whether online lists may play now: true on Wi-Fi, true on mobile only when the
     * play-on-mobile setting allows it, false offline. trySwitchPlayList moves to an online list
     * only while this is true.
     */
    private boolean canPlayOnLine = false;
    private PlaybackListManager playbackListManager;
    private QualityManager qualityManager;
    private final AppWidgetSmall appWidgetLarge = AppWidgetSmall.newInstance();
    private FMNotification fmNotification;
    private RemoteControlClient remoteControlClient;
    /**
     * Lets play send one META_CHANGE after the first successful start of the service's life.
     */
    private boolean firstPlay = true;
    @SuppressWarnings("FieldCanBeLocal")
    private AlbumArtHandler artHandler;
    private ArtWorker artWorker;
    /**
     * Set by BUFFER_COMPLETED and by TRACK_WENT_TO_NEXT's flag; stop clears it.
     */
    private boolean isBufferCompleted = false;
    /**
     * Handler that serializes player callbacks and internal events on the looper it was created
     * on, so most state changes run one at a time here.
     */
    private final Handler mediaPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ducking lowers the volume by 0.05 every 10 ms until it reaches 0.2. From 1.0
                // that takes about 16 steps, roughly 160 ms.
                case FADE_DOWN:
                    currentVolume -= .05f;
                    if (currentVolume > .2f) {
                        mediaPlayHandler.sendEmptyMessageDelayed(FADE_DOWN, 10);
                    } else {
                        currentVolume = .2f;
                    }
                    multiPlayer.setVolume(currentVolume);
                    break;
                // Restoring raises the volume by 0.01 every 10 ms up to 1.0. From the ducked 0.2
                // that takes about 80 steps, roughly 800 ms.
                case FADE_UP:
                    currentVolume += .01f;
                    if (currentVolume < 1.0f) {
                        mediaPlayHandler.sendEmptyMessageDelayed(FADE_UP, 10);
                    } else {
                        currentVolume = 1.0f;
                    }
                    if (multiPlayer != null) {
                        multiPlayer.setVolume(currentVolume);
                    }
                    break;
                // Opening a song only prepares it, and playback starts here once preparation ends.
                // It starts only if willPlay or play has marked the service as meant to play, and
                // only if open(list, false) has not turned isShouldPlay off.
                case TRACK_PREPARED:
                    if (isPlaying() && isShouldPlay()) {
                        play();
                    }
                    break;
                // The player moved on to the source queued by setNextTrack without being stopped.
                // This logs the finished song, adopts nextPlayPos and refreshes the cover and
                // metadata. When trySwitchPlayList switches lists instead, the new list does its
                // own opening.
                case TRACK_WENT_TO_NEXT:
                    isBufferCompleted = (boolean) msg.obj;
                    playbackList.complete(playPos);
                    sendCompletePlayLog();
                    sendCompleteLog();
                    if (!trySwitchPlayList(true, false)) {
                        playPos = nextPlayPos;
                        String coverUrl = playbackList.getCoverUrl(playPos);
                        loadCover(coverUrl);
                        notifyMetaChanged();
                    }
                    break;
                case RELEASE_WAKE_LOCK:
                    wakeLock.release();
                    break;
                // When the player dies, a service that was playing skips forward with force.
                // Otherwise it reopens the current song and resends metadata.
                case SERVICE_DIED:
                    if (isSupposedToBePlaying) {
                        gotoNext(true, false);
                    } else {
                        openCurrentAndNext();
                        notifyMetaChanged();
                    }
                    break;
                // Natural end of a song: the song is logged as completed, and bus listeners hear
                // of the end before and after the move. Unless a list switch takes over,
                // gotoNext(false, false) asks a channel for a new list with OP_END_NEW or moves a
                // fixed list on without force.
                case TRACK_ENDED:
                    playbackList.complete(playPos);
                    sendCompletePlayLog();
                    sendCompleteLog();
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_SONG_END));
                    if (!trySwitchPlayList(true, false)) {
                        gotoNext(false, false);
                    }
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYER_COMPLETE));
                    break;
                // Runs 500 ms after the last connectivity broadcast (see updateNetworkState). arg1
                // and arg2 carry Wi-Fi and mobile as 1 or 0.
                case NETWORK_STATE_CHANGED: {
                    boolean wifiConnected = msg.arg1 == 1;
                    boolean mobileConnected = msg.arg2 == 1;
                    switchPlayListByNetWorkChanged(wifiConnected, mobileConnected);
                    break;
                }
                // obj is the success flag. On success, arg1 equal to 1 reopens the current song
                // and arg2 equal to 1 only resends metadata. On failure, arg1 holds a string
                // resource id. For example, a replaced channel list arrives as arg1 1, arg2 0 and
                // opens at playPos 0.
                case UPDATE_PLAY_LIST:
                    boolean success = (Boolean) msg.obj;
                    if (success) {
                        int update = msg.arg1;
                        int append = msg.arg2;
                        if (update == 1) {
                            openCurrentAndNext();
                            notifyMetaChanged();
                        }
                        if (append == 1) {
                            notifyMetaChanged();
                        }
                        // If the channel with PlaybackListManager.HEART_PLAYLIST_ID comes back
                        // empty after a successful fetch, playback is marked stopped and the
                        // service falls back to the personal channel.
                        if (playListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                                && playListId == PlaybackListManager.HEART_PLAYLIST_ID
                                && playbackList.getLength() == 0) {
                            isSupposedToBePlaying = false;
                            notifyEmptyPlayList();
                            LogUtils.w(TAG, "open favorite channel failed, play list is empty, isSupposedToBePlaying: false");
                            switchToPersonalChannel();
                        }
                    } else {
                        // A failed load stops playback only when the list has nothing left to
                        // play. With songs still in the list, it only shows the error, and skips
                        // the host and refreshing errors entirely.
                        if (playbackList.getLength() == 0) {
                            LogUtils.w(TAG, "type:" + playListType + " , play list is empty, isSupposedToBePlaying: false");
                            isSupposedToBePlaying = false;
                            notifyEmptyPlayList();
                        } else {
                            int messageId = msg.arg1;
                            if (messageId != R.string.error_host && messageId != R.string.error_refreshing) {
                                showToast(messageId);
                            }
                        }
                    }
                    break;
                case GET_LOCAL_TRACK_COVER:
                    break;
                case GET_LOCAL_IMAGE_LOADER_COVER:
                    break;
                case AUDIO_FOCUS_CHANGE:
                    switch (msg.arg1) {
                        // On regaining focus, play restarts only if a transient loss paused it.
                        // Otherwise the volume fades back up from any ducking.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (!isPlaying() && pausedByTransientLossOfFocus) {
                                pausedByTransientLossOfFocus = false;
                                play();
                            } else {
                                fadeUp();
                            }
                            break;
                        // A permanent loss pauses and clears the flag, so a later gain does not
                        // resume playback.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (isPlaying()) {
                                pausedByTransientLossOfFocus = false;
                            }
                            pause();
                            break;
                        // A transient loss pauses and, if the service was playing, sets the flag
                        // so the next gain restarts it.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (isPlaying()) {
                                pausedByTransientLossOfFocus = true;
                            }
                            pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            fadeDown();
                            break;
                    }
                    break;
                case BUFFER_COMPLETED:
                    isBufferCompleted = true;
                    break;
                // Load errors: obj says whether the current song or the queued next one failed.
                // Only an error log is sent here; the playback state is left alone.
                case TRACK_TIME_OUT:
                case TRACK_IO_EXCEPTION:
                case TRACK_NETWORK_EXCEPTION:
                case TRACK_URL_EXCEPTION:
                    boolean isCurrentSong = (boolean) msg.obj;
                    sendAudioErrorLog(isCurrentSong, msg.what);
                    break;
            }
        }
    };
    /**
     * Runs IDLE_DELAY after a stop was scheduled. It does nothing while playing, while a client is
     * bound, while a transient focus loss may resume playback, or while a TRACK_ENDED is still
     * queued. That last case lets end-of-song handling start the next track first.
     */
    private final Handler delayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying() || serviceInUse || pausedByTransientLossOfFocus || mediaPlayHandler.hasMessages(TRACK_ENDED)) {
                return;
            }
            LogUtils.e(TAG, "delayedStopHandler->delay stop service, id:" + serviceStartId);
            if (msg != null) {
                LogUtils.e(TAG, "delayedStopHandler->msg.What:" + msg.what + " msg.arg1:" + msg.arg1 + " msg.arg2:" + msg.arg2);
            } else {
                LogUtils.e(TAG, "delayedStopHandler->msg is NULL");
            }
            // stopForeground(true) also removes the notification. stopSelf(serviceStartId) does
            // nothing if a newer start command arrived after serviceStartId was stored.
            stopForeground(true);
            stopSelf(serviceStartId);
        }
    };
    /**
     * Receiver registered in onCreate for the radio command, like state, play-on-mobile,
     * connectivity and becoming-noisy actions.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the broadcast reports no connectivity, both flags stay false. Otherwise the
            // active network's type decides which flag is set, and a network that is not yet
            // connected sets neither.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean connectivityLost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean wifiConnected = false;
                boolean mobileConnected = false;

                if (!connectivityLost) {
                    NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && networkInfo.isConnected()) {
                        wifiConnected = true;
                    } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            && networkInfo.isConnected()) {
                        mobileConnected = true;
                    }
                }

                updateNetworkState(wifiConnected, mobileConnected);
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                pause();
            } else if (LIKE_STATE_CHANGE.equals(action)) {
                String trackId = intent.getStringExtra("com.talderex.radio.extra_key");
                if (TextUtils.equals(getTrackId(), trackId)) {
                    notifyMetaChanged();
                }
            } else if (PLAY_ON_MOBILE_CHANGE.equals(action)) {
                boolean playOnMobile = intent.getBooleanExtra("com.talderex.radio.extra_key", false);
                if (NetworkManager.isMobileConnected(MediaPlaybackService.this)) {
                    canPlayOnLine = playOnMobile;
                    trySwitchPlayList(false, false);
                }
            } else if ("app_widget_large_update".equals(intent.getStringExtra("com.talderex.radio.extra_cmd"))) {
                int appWidgetIds[] = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                appWidgetLarge.performUpdate(MediaPlaybackService.this, appWidgetIds);
            } else {
                handleIntent(intent);
            }
        }
    };
    /**
     * 锁屏相关的广播接受者，仅在android6.0上注册
     */
    private BroadcastReceiver broadcastReceiverForScreenState = null;
    /**
     * Creation time in ms; onDestroy reports the uptime in seconds.
     */
    private long surviveTime = 0;
    /**
     * True between onCreate and onDestroy, so other code can check for a live service without
     * binding.
     */
    public static boolean isStarted = false;
    /**
     * Forwards focus changes as AUDIO_FOCUS_CHANGE messages, so they are handled in order with the
     * player's own events.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mediaPlayHandler.obtainMessage(AUDIO_FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    };
    /**
     * Image target with no real view. loadCover replaces it for each new URL, and onDestroy
     * cancels its pending display task.
     */
    private NonViewAware placeHolderImageView;
    /**
     * Retry count of the current channel fetch chain. GetPlayListTask's constructor writes it, and
     * retryPlayListTask reads it.
     */
    private int mRetryCount = 0;
    /**
     * Listener for the cover loads started by loadCover; its failure and completion callbacks
     * update cover under the service lock.
     */
    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        // A load start clears the old cover and broadcasts COVER_LOADING_START. notifyUpdateCover
        // does not pass that state on to the notification or remote client.
        @Override
        public void onLoadingStarted(String s, View view) {
            cover = null;
            coverLoadingState = COVER_LOADING_START;
            notifyUpdateCover(coverLoadingState);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            synchronized (MediaPlaybackService.this) {
                onImageLoadFailed(true);
            }
        }

        // A decoded bitmap counts as success only if its URL is also in the disk cache. Otherwise
        // it is treated as a failure, which for a local song falls back to reading artwork on the
        // art thread.
        @Override
        public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
            synchronized (MediaPlaybackService.this) {
                File file = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
                if (file != null) {
                    onImageLoadSuccesses(loadedImage);
                } else {
                    onImageLoadFailed(true);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };
    private NetworkManager networkManager;
    private GetProgrammePlayTask getProgrammePlayTask;
    private GetPlayListTask getPlayListTask;
    private GetLocalSongsTask getLocalSongsTask;
    /**
     * True while a list task runs between onPreExecute and its result. While it is set,
     * trySwitchPlayList does not treat an empty list as empty.
     */
    private boolean getPlayList = false;
    /**
     * Path last given to open(String); stop clears it.
     */
    private String openUrl;

    public MediaPlaybackService() {
    }

    /**
     * False only after open(list, false) or updatePlayParams(..., false); play sets it back to
     * true, and isPlaying requires it.
     */
    private boolean isShouldPlay() {
        return isShouldPlay;
    }

    private boolean isShouldPlay;

    /**
     * For a failed next song, the position is worked out again from playPos. getNextPosition gets
     * false as its second argument for channel and programme types and true for the rest. Nothing
     * is sent if the id or the URL is empty, or if the error code matches none of the four.
     */
    private void sendAudioErrorLog(boolean isCurrentSong, int errorCode) {
        String currTrackId;
        String currTrackUrl;
        if (isCurrentSong) {
            currTrackId = getTrackId();
            currTrackUrl = getTrackUrl();
        } else {
            int currPosition;
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                    || playListType == PLAYBACKLIST_TYPE_PROGRAMME) {
                currPosition = playbackList.getNextPosition(playPos, false, false);
            } else {
                currPosition = playbackList.getNextPosition(playPos, true, false);
            }
            currTrackId = playbackList.getTrackId(currPosition);
            currTrackUrl = playbackList.getTrackUrl(currPosition);
        }

        if (!TextUtils.isEmpty(currTrackId) && !TextUtils.isEmpty(currTrackUrl)) {
            if (errorCode == TRACK_TIME_OUT) {
                playLogManager.sendTimeOutErrorLog(this, currTrackId, currTrackUrl);
            } else if (errorCode == TRACK_IO_EXCEPTION) {
                playLogManager.sendIOErroLog(this, currTrackId, currTrackUrl);
            } else if (errorCode == TRACK_NETWORK_EXCEPTION) {
                playLogManager.sendNetworkErrorLog(this, currTrackId, currTrackUrl);
            } else if (errorCode == TRACK_URL_EXCEPTION) {
                playLogManager.sendURLErroLog(this, currTrackId, currTrackUrl);
            }
        }
    }

    /**
     * Reports a finished song to analytics with the list category from setSongFromLog. The list id
     * and track id come from ServiceUtils.
     */
    private void sendCompleteLog() {
        JsonObject json = new JsonObject();
        setSongFromLog(json);
        json.addProperty("player_record", "播完");
        json.addProperty("player_route", ServiceUtils.getPlayListId());
        json.addProperty("song_id", ServiceUtils.getTrackId());
        StaticsUtils.recordEvent(FMApp.getFMApp(), "play_song", json);
    }

    /**
     * Maps the list type to an analytics category. For example,
     * PLAYBACKLIST_TYPE_COLLECT_PROGRAMME gives "songlist", and a type without a branch, such as
     * local, gives "unkonw". A song whose from is "from_search" overrides any category with
     * "search".
     */
    public void setSongFromLog(JsonObject json) {
        if (getPlaybackListType() == PLAYBACKLIST_TYPE_CHANNEL ||
                getPlaybackListType() == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || getPlaybackListType() == PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE) {
            json.addProperty("player_type", "channel");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_PROGRAMME
                || getPlaybackListType() == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
            json.addProperty("player_type", "songlist");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_SHARE
                || getPlaybackListType() == PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            json.addProperty("player_type", "share");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_ALBUM_ONLINE
                || getPlaybackListType() == PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
            json.addProperty("player_type", "record");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_RED_HEART
                || getPlaybackListType() == PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
            json.addProperty("player_type", "redheart");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_MY_PLAY_HISTORY) {
            json.addProperty("player_type", "history");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_USER_DAILY) {
            json.addProperty("player_type", "userdaily");
        } else if (getPlaybackListType() == PLAYBACKLIST_TYPE_ARTIST_PROGRAMME) {
            json.addProperty("player_type", "artistlist");
        } else {
            json.addProperty("player_type", "unkonw");
        }

        Songs.Song song = getSongInfo();
        if (song != null) {
            String from = song.from;
            LogUtils.d(TAG, song.toString());
            if (!TextUtils.isEmpty(from)) {
                if ("from_search".equals(from)) {
                    json.addProperty("player_type", "search");
                }
            }
        }

    }

    /**
     * For online channels, a completion record goes to the channel log first: op OP_END, time
     * played in seconds, the previous and current bitrate, and start cleared. Every list type then
     * gets the generic completion log.
     */
    private void sendCompletePlayLog() {
        if (isOnLineChannel()) {
            param.type = OP_END;
            param.sid = playbackList.getTrackId(playPos);
            param.pt = position() / 1000f;
            param.pb = prevKbps;
            param.kbps = qualityManager.getOnlineKbps();
            prevKbps = param.kbps;
            param.start = null;
            param.cid = playListId;
            addPartnerSourceForParam();
            playLogManager.sendOnLineChannelCompleteLog(this, param);
        }
        playLogManager.sendCompletePlayLog(getTrackId(), playListType, playListId);
    }

    /**
     * Takes the source name of the first partner source of the song ServiceUtils reports. With no
     * song, no sources or a null first entry, an empty string is sent.
     */
    private void addPartnerSourceForParam() {
        String source = "";
        Songs.Song song = ServiceUtils.getSongInfo();
        if (song != null) {
            List<PartnerSource> sources = song.partnerSources;
            if (sources != null && !sources.isEmpty()) {
                PartnerSource partnerSource = sources.get(0);
                if (partnerSource != null) {
                    source = partnerSource.source;
                }
            }
        }
        param.partnerSource = source;
        LogUtils.d(TAG, "addPartnerSourceForParam()->param.partnerSource:" + param.partnerSource);
    }

    private void updateNetworkState(boolean wifiConnected, boolean mobileConnected) {
        // avoid some device fast switch between wifi/mobile network state changed
        mediaPlayHandler.removeMessages(NETWORK_STATE_CHANGED);
        // Each call replaces the pending message, so only the state reported 500 ms after the last
        // broadcast is acted on. For example, Wi-Fi lost and mobile connected 200 ms later produce
        // one mobile update.
        Message msg = mediaPlayHandler.obtainMessage(NETWORK_STATE_CHANGED);
        msg.arg1 = wifiConnected ? 1 : 0;
        msg.arg2 = mobileConnected ? 1 : 0;
        mediaPlayHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Applies the settled network state. A usable connection flushes the saved play and action
     * logs and retries a missing cover. trySwitchPlayList(false, false) then gets the chance to
     * move an empty offline list online.
     */
    private void switchPlayListByNetWorkChanged(boolean wifiConnected, boolean mobileConnected) {
        boolean playOnMobile;
        if (wifiConnected) {
            LogUtils.w(TAG, "network change to wifi, list length:" + playbackList.getLength()
                    + ", type:" + playListType + ", id:" + playListId);
            playLogManager.loadAndSendPlayLog();
            actionLogManager.loadAndSendActionLog();
            canPlayOnLine = true;
            if (cover == null) {
                String coverUrl = getCoverUrl();
                loadCover(coverUrl);
            }
        } else if (mobileConnected) {
            playOnMobile = networkManager.getPlayOnMobile();
            LogUtils.w(TAG, "network change to mobile, playOnMobile:" + playOnMobile
                    + ", list length:" + playbackList.getLength()
                    + ", type:" + playListType + ", id:" + playListId);
            if (playOnMobile) {
                canPlayOnLine = true;
                playLogManager.loadAndSendPlayLog();
                actionLogManager.loadAndSendActionLog();
                if (cover == null) {
                    String coverUrl = getCoverUrl();
                    loadCover(coverUrl);
                }
            } else {
                canPlayOnLine = false;
            }
        } else {
            canPlayOnLine = false;
            LogUtils.w(TAG, "network change to offline, list length:" + getPlayListLength()
                    + ", type:" + playListType
                    + ", isPlaying:" + isPlaying());
        }
        trySwitchPlayList(false, false);
    }

    /**
     * 处理播控命令，分别为：播放/暂停，切换下一首/上一首，ban掉当前歌曲，收藏/取消收藏，退出应用
     */
    private void handleIntent(Intent intent) {
        // A command is read only from RADIO_COMMAND_ACION intents; other intents are matched on
        // their action. The first matching branch wins, and an intent that matches none is
        // ignored.
        String action = intent.getAction();
        String command = null;
        if (RADIO_COMMAND_ACION.equals(action)) {
            command = intent.getStringExtra("com.talderex.radio.extra_cmd");
        }

        /*
         * 根据指令 执行动作
         * 下一曲
         */
        if (CMD_NEXT.equals(command) || NEXT_ACTION.equals(action) || NEXT_ACTION_SMALL.equals(action)) {
            if (CMD_NEXT.equals(command)) {
                LogUtils.e(TAG, "-----------CMD_NEXT");
            } else if (NEXT_ACTION.equals(action)) {
                LogUtils.e(TAG, "-----------NEXT_ACTION");
            } else if (NEXT_ACTION_SMALL.equals(action)) {
                LogUtils.e(TAG, "-----------NEXT_ACTION_SMALL");
            }
            // A user skip: it is logged as a skip and the move is forced.
            next(true, true);
        } else if (CMD_PREV.equals(command) || PREV_ACTION.equals(action) || PREV_ACTION_SMALL.equals(action)) {
            prev(true);
        } else if (CMD_LIKE.equals(command) || LIKE_ACTION.equals(action)) {
            like();
        } else if (CMD_TOGGLE_LIKE.equals(command) || TOGGLE_LIKE_ACTION.equals(action) || TOGGLE_LIKE_ACTION_SMALL.equals(action)) {
            toggleLike();
        } else if (CMD_CANCEL_LIKE.equals(command) || CANCEL_LIKE_ACTION.equals(action)) {
            unlike();
        } else if (CMD_BAN.equals(command) || BAN_ACTION.equals(action) || BAN_ACTION_SMALL.equals(action)) {
            // 不喜欢
            ban();
        } else if (CMD_PAUSE.equals(command) || PAUSE_ACTION.equals(action) || PAUSE_ACTION_SMALL.equals(action)) {
            // 暂停
            pause();
        } else if (CMD_PLAY.equals(command) || PLAY_ACTION.equals(action) || PLAY_ACTION_SMALL.equals(action)) {
            play();
        } else if (CMD_QUIT.equals(command) || QUIT_ACTION.equals(action)) {
            // 退出
            appWidgetLarge.notifyChange(this, QUIT_ACTION);
            // After the widget is told about the quit, ServiceUtils stops the service.
            ServiceUtils.stopMediaService();
        } else if (CMD_TOGGLE_PAUSE.equals(command)) {
            // An explicit pause clears the transient flag, so a later focus gain does not resume
            // playback.
            if (isPlaying()) {
                pause();
                pausedByTransientLossOfFocus = false;
            } else {
                play();
            }
        } else if (CMD_PREV_DEVICE.equals(command)) {
            // prev returns early for channel types, so on channels the device's previous key bans
            // the song instead.
            int playListType = getPlaybackListType();
            if (playListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                    || playListType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                //频道模式下点击上一首执行不喜欢
                ban();
            } else {
                prev(true);
            }
        }
    }

    /**
     * 点击控制-上一首/下一首/喜欢/兴趣/播放/退出 发送的point，在此接受
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        // Bus events from a watch. The add-red-heart event toggles the like rather than always
        // liking.
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_WATCH_PAUSE:
                pause();
                break;
            case FMBus.BUS_ID_WATCH_PLAY:
                play();
                break;
            case FMBus.BUS_ID_WATCH_ADD_RED_HEART:
                toggleLike();
                break;
            case FMBus.BUS_ID_WATCH_CANCEL_RED_HEART:
                unlike();
                break;
            case FMBus.BUS_ID_WATCH_NEXT:
                next(true, true);
                break;
        }
    }

    private void notifyPlayOnMobile() {
        showToast(R.string.switch_online_channel_in_mobile);
    }

    private void notifyEmptyPlayList() {
        // Channel id -3 only shows its own message. Every other list also broadcasts
        // ACTION_EMPTY_PLAY_LIST before the toast.
        if (this.playListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                && this.playListId == -3) {
            showToast(R.string.empty_online_heart_channel);
        } else {
            Intent intent = new Intent(ACTION_EMPTY_PLAY_LIST);
            sendBroadcast(intent);
            showToast(R.string.empty_play_list);
        }
    }

    private boolean trySwitchPlayList(boolean force, boolean gotoNext) {
        // Returns true only when it has opened another list, so callers skip their own next step.
        // A list counts as empty only with no songs, no queued UPDATE_PLAY_LIST and no fetch
        // running. For example, an emptied local list while playing with online play allowed opens
        // the personal channel and returns true. Offline heart id -3 goes to the online heart
        // list, and with force it does so even when not empty.
        boolean isEmpty = getPlayListLength() == 0
                && !mediaPlayHandler.hasMessages(UPDATE_PLAY_LIST)
                && !getPlayList;
        if (canPlayOnLine) {
            if (isEmpty && (isPlaying() || gotoNext)) {
                if (playListId == -3
                        && this.playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                    switchToOnLineHeart();
                    return true;
                } else if (playListType == PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                        || playListType == PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                        || playListType == PLAYBACKLIST_TYPE_LOCAL) {
                    //播放下载及本地数据完Next到服务器返回
                    switchToPersonalChannel();
                    return true;
                }
            } else if (playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                    && playListId == -3
                    && force) {
                if (isPlaying() || gotoNext) {
                    switchToOnLineHeart();
                    return true;
                }
            }
        }

        return false;
    }

    // 离线播放一首歌 播完显示专辑界面
    private void playOfflineAlbum() {
        Album album = AlbumCacheHelper.getAlbumById(ServiceUtils.getPlayListId());
        if (album != null) {
            LogUtils.e(TAG, "playOfflineAlbum()->album is not null");
            List<String> idList = album.getIdListByIdStr();
            if (idList != null && !idList.isEmpty()) {
                List<OfflineSong> songs = SongCacheHelper.getOfflineSongsById(idList);
                if (songs != null) {
                    album.offlineSongs = songs;
                    AlbumPlayer player = new AlbumPlayer();
                    player.playOfflineAlbum(album, 0);
                }
            }
        } else {
            LogUtils.e(TAG, "playOfflineAlbum()->album is null");
        }
    }

    private boolean switchToOfflineSongList() {
        List<String> ids = new ArrayList<>();
        Songs.Song[] channels = playbackListManager.getSongs();
        if (channels != null && channels.length != 0) {
            for (Songs.Song channel : channels) {
                LogUtils.e(TAG, "switchToOfflineSongList()-> isOffline:" + channel.isOffline() + " title: " + channel.title);
                ids.add(channel.sid);
            }
        }

        List<OfflineSong> songs = SongCacheHelper.getOfflineSongsById(ids);
        if (songs == null || songs.isEmpty()) {
            return false;
        } else {
            for (OfflineSong song : songs) {
                LogUtils.e(TAG, "switchToOfflineSongList()-> offline songs:" + song.title);
            }
        }

        SimpleProgramme simpleProgramme = new SimpleProgramme();
        simpleProgramme.id = playbackListManager.getPlaybackListId();
        simpleProgramme.title = playbackListManager.getPlaybackListTitle();
        simpleProgramme.cover = playbackListManager.getCover();
        simpleProgramme.isCollected = playbackListManager.isCollected();

        int position = playbackListManager.getPlayPos();
        LogUtils.e(TAG, "switch to offline programme:size:" + songs.size()
                + " type:" + playbackListManager.getPlaybackListType()
                + " id:" + playbackListManager.getPlaybackListId()
                + " position:" + position);
        playbackListManager.switchToOnLineProgramme(
                MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME,
                Converter.convertOfflineSongListToSongList(songs),
                position,
                System.currentTimeMillis(),
                simpleProgramme,
                null);
        open(playbackListManager.getPlayList());
        return true;
    }

    private void switchToOnLineHeart() {
        // Warns that mobile data is in use, then opens the online heart list the manager builds.
        if (NetworkManager.isMobileConnected(this)) {
            notifyPlayOnMobile();
        }
        playbackListManager.setOnLineHeart();
        open(playbackListManager.getPlayList());
    }

    private void switchToPersonalChannel() {
        // Warns that mobile data is in use, then opens the online personal channel the manager
        // builds.
        if (NetworkManager.isMobileConnected(this)) {
            notifyPlayOnMobile();
        }
        playbackListManager.setOnLinePersonal();
        open(playbackListManager.getPlayList());
    }

    private void switchToOffline() {
        showToast(R.string.switch_offline_channel);
        playbackListManager.setOffline();
        open(playbackListManager.getPlayList());
    }

    private void showToast(int messageId) {
        // Errors while showing a toast are printed and swallowed, so a notice cannot break the
        // playback path that called it.
        try {
            MiscUtils.showToast(this, messageId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        surviveTime = System.currentTimeMillis();
        isStarted = true;
        FMApp app = FMApp.getFMApp();
        qualityManager = app.getQualityManager();
        networkManager = app.getNetworkManager();
        playbackListManager = app.getPlaybackListManager();
        playLogManager = new PlayLogManager(this);
        actionLogManager = ActionLogManager.getInstance();
        preparePlayer();
        param = new PlaylistParam();
        canPlayOnLine = networkManager.canPlayOnline(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiverComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverComponent);
        setUpRemoteControlClient();
        fmNotification = new FMNotification(this);

        // Starts with a plain song list; switchPlaybackListType swaps in the offline heart variant
        // when that type is opened.
        playbackList = new SongPlaybackList();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dbfm_android:com.talderex.radio.MediaPlaybackService");
        // With reference counting off, one release in RELEASE_WAKE_LOCK or onDestroy frees the
        // lock.
        wakeLock.setReferenceCounted(false);
        // 注册需要触发的事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(RADIO_COMMAND_ACION);
        filter.addAction(LIKE_STATE_CHANGE);
        filter.addAction(PLAY_ON_MOBILE_CHANGE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // 检查sdcard是否移除
        registerExternalStorageListener();
        registerMySdkListener();
        // 蓝牙耳机
        BluetoothUtils.checkBluetoothStatus(this);
        registerBluetoothListener();
        // 如果连续10分钟没有播放，结束掉服务
        Message msg = delayedStopHandler.obtainMessage();
        // The first idle check; onStartCommand and onBind cancel it.
        delayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
        FMBus.getInstance().register(this);
        registerScreenChange();
    }

    private void setUpRemoteControlClient() {
        // Routes lock-screen transport keys to MediaButtonIntentReceiver through a broadcast
        // PendingIntent. The starting key set has no previous key, the same as for channel types,
        // and CHANNEL_CHANGE can set it again.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverComponent);
        remoteControlClient = new RemoteControlClient(
                PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        audioManager.registerRemoteControlClient(remoteControlClient);
        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_STOP);

    }

    @SuppressWarnings("deprecation")
    private void updateRemoteControlClient(String what) {
        // what selects the update. STATE_CHANGE sets the play state from isSupposedToBePlaying,
        // META_CHANGE or COVER_CHANGE rewrites the metadata and artwork, and CHANNEL_CHANGE sets
        // the allowed keys. Any other value does nothing.
        int playState = RemoteControlClient.PLAYSTATE_PAUSED;
        if (isSupposedToBePlaying) {
            playState = RemoteControlClient.PLAYSTATE_PLAYING;
        }
        if (what.equals(STATE_CHANGE)) {
            remoteControlClient.setPlaybackState(playState);
        } else if (what.equals(META_CHANGE) || what.equals(COVER_CHANGE)) {
            // The client is given its own copy of cover, and a bitmap with no config is copied as
            // ARGB_8888. A null or zero-sized bitmap is passed through as it is.
            Bitmap coverBitmap = getCover();
            if (coverBitmap != null && coverBitmap.getWidth() > 0 && coverBitmap.getHeight() > 0) {
                Bitmap.Config config = coverBitmap.getConfig();
                coverBitmap = coverBitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
            }

            remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getArtistName())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, getArtistName())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getAlbumName())
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getTrackName())
                    .putBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, coverBitmap)
                    .apply();
        } else if (CHANNEL_CHANGE.equals(what)) {
            // Channel types get no previous key, matching prev, which returns at once for them.
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                remoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            } else {
                remoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.serviceStartId = startId;
        // Any start command cancels a pending idle stop before it is handled, so a pause, stop or
        // unbind that follows schedules a new one.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // A null intent, as in a start with no intent, only records the start id and clears the
        // pending stop.
        if (intent != null) {
            handleIntent(intent);
        }

        // Media-button starts carry FROM_MEDIA_BUTTON. Completing the wakeful intent after
        // handling it lets the receiver's hold on the device go.
        if (intent != null && intent.getBooleanExtra(FROM_MEDIA_BUTTON, false)) {
            MediaButtonIntentReceiver.completeWakefulIntent(intent);
        }

        return START_NOT_STICKY; // We don't want to the system to restart the service if MPS was killed
    }

    private void reloadPlayList() {
        // Reopens the list the manager holds; play uses it when its own list is empty.
        PlayList playList = playbackListManager.getPlayList();
        open(playList);
    }

    @Override
    public void onDestroy() {
        // 如果服务还在播放，记录日志
        if (isPlaying()) {
            LogUtils.e(TAG, "Service being destroyed while still playing.");
        }
        isStarted = false;
        StaticsUtils.recordEvent(this, "quit");
        // A failure while saving the play log is ignored, so the rest of the teardown still runs.
        try {
            playLogManager.savePlayLog();
        } catch (Exception e) {
        }
        actionLogManager.saveActionLog();
        if (placeHolderImageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(placeHolderImageView);
        }


        FMApp.getFMApp().getTimingManager().stop(this);
        // 移除getList任务
        stopGetChannelPlayList();
        stopGetProgrammePlayList();
        stopGetLocalPlayList();
        // 移除本地歌曲加载任务
        stopLoadLocalCover();
        if (unMountReceiver != null) {
            unregisterReceiver(unMountReceiver);
            unMountReceiver = null;
        }
        unregisterReceiver(receiver);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiverComponent);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        unRegisterMySdkListener();
        unregisterBluetoothListener();
        // Queued messages are dropped before the player is released and set to null, so no queued
        // handler code runs against a missing player.
        mediaPlayHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.removeCallbacksAndMessages(null);
        cover = null;
        multiPlayer.release();
        multiPlayer = null;
        isSupposedToBePlaying = false;
        // Stores the current index so a later session can start from this song.
        playbackListManager.updatePosition(playPos);
        wakeLock.release();
        FMBus.getInstance().unregister(this);
        if (broadcastReceiverForScreenState != null) {
            unregisterReceiver(broadcastReceiverForScreenState);
            broadcastReceiverForScreenState = null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("boot_time", (System.currentTimeMillis() - surviveTime) / 1000);
        StaticsUtils.recordEvent(FMApp.getFMApp(), "logout_app", json);
        super.onDestroy();
    }

    /**
     * True while a client is bound; delayedStopHandler does not stop a bound service.
     */
    private boolean serviceInUse;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding cancels any pending idle stop.
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
        return localBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind for later binds.
        serviceInUse = false;
        // 如果自身不是处于播放状态
        if (!isPlaying() && !pausedByTransientLossOfFocus) {
            // Not playing and not waiting on focus: with a list or a pending TRACK_ENDED, the stop
            // waits ten minutes; with nothing at all, the service stops now.
            if (playbackList.getLength() > 0 || mediaPlayHandler.hasMessages(TRACK_ENDED)) {
                // 如果有播放列表
                Message msg = delayedStopHandler.obtainMessage();
                delayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
            } else {
                // 如果没有播放列表，直接停止service
                stopSelf(serviceStartId);
                return true;
            }
        }
        return true;
    }

    /*
     * 注册 myspin sdk 连接监听
     */
    private void registerMySdkListener() {
        MySpinSdkUtils.registerConnection(getApplication(), this);
    }

    /*
     * 移除 myspin sdk 连接监听
     */
    private void unRegisterMySdkListener() {
        MySpinSdkUtils.unregisterConnection(this);
    }

    // myspin sdk 连接状态变化
    @Override
    public void onConnectionStateChanged(boolean isConnected) {

    }

    /*
     * 注册sdCard监听，sdCard移除发送的broadcast在此接受
     */
    private void registerExternalStorageListener() {
        // Registered only once. The "file" data scheme is needed because mount and eject
        // broadcasts carry a file URI, and a filter without a scheme would not match them.
        if (unMountReceiver == null) {
            unMountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        // Only the ejection of the volume holding the offline cache matters, and
                        // online lists keep playing. Other lists move to the personal channel when
                        // online play is allowed; otherwise playback stops and both the service
                        // list and the manager's list are emptied.
                        if (isCacheDir(data)) {
                            showToast(R.string.external_dir_unmount);
                            if (!isOnLinePlayList(playListType)) {
                                if (canPlayOnLine) {
                                    switchToPersonalChannel();
                                } else {
                                    stop();
                                    playbackList.clear();
                                    playbackListManager.resetPlayList();
                                }
                            }
                        }
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addDataScheme("file");
            registerReceiver(unMountReceiver, iFilter);
        }
    }

    private boolean isCacheDir(Uri data) {
        // True when the cache path starts with the ejected path. For example, an ejected
        // "/mnt/ext" with the cache at "/mnt/ext/cache" gives true, and null data gives false.
        return data != null && OfflineUtils.getCacheDirPath(this).startsWith(data.getPath());
    }

    public boolean isPlaying() {
        // Playing means both that the service intends to play and that isShouldPlay has not been
        // switched off.
        return isSupposedToBePlaying && isShouldPlay();
    }

    public void fadeDown() {
        // Cancels a running fade-up first, so the two loops do not fight over currentVolume.
        mediaPlayHandler.removeMessages(FADE_UP);
        mediaPlayHandler.sendEmptyMessage(FADE_DOWN);
    }

    public void fadeUp() {
        // Cancels a running fade-down first, so the fade starts from the current volume and rises
        // only.
        mediaPlayHandler.removeMessages(FADE_DOWN);
        mediaPlayHandler.sendEmptyMessage(FADE_UP);
    }

    public void updateSongList(
            final Songs.Song[] songs,
            final int setPlayPosition,
            final int updateType,
            long updateTime) {
        // Runs under the service lock. Empty input sets playPos to -1, empties the list and clears
        // getPlayList, so trySwitchPlayList sees it as empty. Otherwise the songs go into the list
        // with -1 as position argument, and updateType is sent as arg1, where 1 reopens the
        // current song.
        synchronized (this) {
            if (songs == null || songs.length == 0) {
                playPos = -1;
                playbackList.clear();
                getPlayList = false;
                trySwitchPlayList(true, false);
            } else {
                playbackList.addToPlayList(songs, -1, updateTime);
                playPos = setPlayPosition;
                sendUpdatePlaylist(updateType, 0, true);
            }
        }
    }

    public void updateChannelSongList(
            final Songs.Song[] songs,
            final int setPlayPosition,
            final int updateType,
            long updateTime) {
        // Same as updateSongList but posts no UPDATE_PLAY_LIST, so nothing is opened or announced
        // and the caller decides when to play.
        synchronized (this) {
            if (songs == null || songs.length == 0) {
                playPos = -1;
                playbackList.clear();
                getPlayList = false;
                trySwitchPlayList(true, false);
            } else {
                playbackList.addToPlayList(songs, -1, updateTime);
                playPos = setPlayPosition;
            }
        }
    }

    /**
     * Load a list of tracks
     *
     * @param songs The list of tracks to be loaded  不会更新playPos
     */
    public void updateSongList(Songs.Song[] songs) {
        // Does nothing before onCreate has created the list.
        if (playbackList == null) return;
        playbackList.updateSongs(songs);
    }

    public void open(final PlayList playList) {
        // Opens the list and marks it as one that should play.
        open(playList, true);
    }

    public void open(final PlayList playList, boolean isShouldPlay) {
        synchronized (this) {
            this.isShouldPlay = isShouldPlay;
            final int type = playList.type;
            final int id = playList.id;
            final String startUrl = playList.startUrl;
            final int position = playList.pos;
            final String title = playList.title;
            long updateTime = playList.updateTime;
            Songs.Song[] songs = playList.songs;
            boolean isPlayListEqual = playbackList.equals(songs);
            // Fast path: same type and id, no new songs or the same songs at the same position,
            // already playing and no start URL. In that case only the watch helper is told the
            // channel (id 0 is reported as 1), and the song keeps playing.
            if (type == playListType
                    && id == playListId
                    && (songs == null || (isPlayListEqual && position == playPos))
                    && isPlaying()
                    && startUrl == null) {
                WatchUtils.getInstance(this.getApplicationContext()).onChannelChanged(id == 0 ? 1 : id, playListName);
                return;
            }
            // Clearing kind ends any session mode from the previous channel, so the next fetch
            // sends a plain request.
            if (param != null) {
                param.kind = null;
            }
            // The previous track and list id are read before they are overwritten. Choosing
            // another song in the same list then sends a select-track log for the song left.
            String lastTrackId = getTrackId();

            int lastPlayListId = playListId;
            playListType = type;
            playListId = id;
            playListName = title;
            // Cancels every running list and cover task so results for the old list are dropped,
            // and swaps the list class when needed.
            switchPlaybackListType(type);

            if (!isPlayListEqual) {
                // null songs empty the list, so a fetch or database load can fill it.
                if (songs != null) {
                    playbackList.addToPlayList(songs, -1, updateTime);
                    playbackList.setCurrentPlayList(songs);
                } else {
                    playbackList.removeFromPlayList(0, playbackList.getLength() - 1);
                }
            }

            playPos = position;
            // 离线红心频道从下一个可播放位置开始
            if (type == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                playPos = playbackList.getNextPosition(position, false, false);
            }
            // stop() clears the playing state and schedules an idle stop. The lines after it mark
            // the service as playing again and announce it, so the new list shows as playing while
            // it loads.
            stop();

            if (!isSupposedToBePlaying) {
                isSupposedToBePlaying = true;
                notifyStateChanged(isSupposedToBePlaying, true);
            }

            // 本地播放及下载都没有songs字段
            if (type == PLAYBACKLIST_TYPE_CHANNEL
                    || type == PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                // A channel without songs fetches with OP_NEW and the start URL. This
                // three-argument variant does not check connectivity first.
                if (playList.songs == null
                        || playList.songs.length <= 0) {
                    getChannelPlayList(OP_NEW, (int) position(), startUrl);
                } else {
                    openCurrentAndNext();
                    notifyMetaChanged();
                }
            } else if (type == PLAYBACKLIST_TYPE_PROGRAMME
                    || type == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
                // Programmes fetch from the API only when the list is empty.
                if (playbackList.getLength() == 0) {
                    getProgrammePlayList();
                } else {
                    if (lastPlayListId == playListId) {
                        playLogManager.sendSelectTrackPlayLog(lastTrackId, playListType, playListId);
                    }
                    openCurrentAndNext();
                    notifyMetaChanged();
                }
            } else {
                // Other types with null songs load from the database in GetLocalSongsTask. On
                // success it calls open again with the songs filled in, which then takes the else
                // branch.
                if (songs == null) {
                    getLocalPlayList(playList);
                } else {
                    if (lastPlayListId == playListId) {
                        playLogManager.sendSelectTrackPlayLog(lastTrackId, playListType, playListId);
                    }
                    openCurrentAndNext();
                    notifyMetaChanged();
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_OF_PROGRAMME));
                }
            }

            // For channels, the saved song list is cleared, the songs' play sources are registered
            // and the channel cache is updated. Other lists are saved by savePlayListFor5Sec only
            // when they hold songs.
            if (isOnLineChannel()) {
                PlayListManager.getInstance().clear();
                if (playList.songs != null) {
                    PlaySourceManager.Companion.getInstance().put(Arrays.asList(playList.songs), playList.type);
                }
                ChannelSongManager.getInstance().updateCacheChanel(playList);
            } else {
                savePlayListFor5Sec(playList);
            }
        }
    }

    private void savePlayListFor5Sec(PlayList playList) {
        if (playList == null) return;
        if (playList.songs == null) return;
        if (playList.songs.length == 0) return;
        SongListPreUtils.savePlayList(playList);
    }

    /**
     * 切换播放列表类型
     */
    private void switchPlaybackListType(int playListType) {
        // Cancels all four kinds of background work first, so no list or cover result for the
        // previous list can arrive. The list class changes only on moving into or out of the
        // offline heart type.
        stopGetProgrammePlayList();
        stopGetChannelPlayList();
        stopGetLocalPlayList();
        stopLoadLocalCover();
        // 判断频道类型是否已切换
        if (playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
            if (playbackList instanceof SongPlaybackList) {
                playbackList = new OfflineHeartSongPlaybackList();
            }
        } else {
            if (playbackList instanceof OfflineHeartSongPlaybackList) {
                playbackList = new SongPlaybackList();
            }
        }
    }

    //------------------BEGIN:下载完毕列表单曲播放----------------//

    /**
     * 播放当前的歌曲
     */
    public void playSong() {
        // Opens the current song only if the player is not yet prepared, then calls play. If
        // preparing has not finished, play returns early and TRACK_PREPARED starts the song later.
        preparePlayer();
        if (!multiPlayer.isPrepared()) {
            openCurrentAndNext();
        }
        play();
    }

    //-----------------END:下载完毕列表单曲播放-----------------//

    /**
     * 开始播放当前的歌曲
     */
    @SuppressWarnings("deprecation")
    public void play() {
        // 再次调用播放后，认为播放
        isShouldPlay = true;
        // An empty list is refilled from the manager instead of playing nothing. play returns here
        // and relies on open to start the list.
        if (playbackList.getPlayList() == null || playbackList.getLength() == 0) {
            reloadPlayList();
            return;
        }

        // gotoNext is true here, so an empty offline list can move online even while paused.
        if (trySwitchPlayList(true, true)) {
            return;
        }

        // Once the list's URLs have expired, only red heart lists go on to play. Every other type
        // returns here after marking the state playing. Channels fetch a new list, programmes
        // always fetch again, and other types fetch nothing.
        if (MiscUtils.isUrlExpired(playbackList.getUpdateTime())) {
            if (playListType == PLAYBACKLIST_TYPE_RED_HEART) {
                //红心列表不重新获取，继续播放
            } else {
                // 重新获取播放列表
                if (playListType == PLAYBACKLIST_TYPE_CHANNEL || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                    getChannelPlayList(OP_SKIP, (int) position());
                } else if (playListType == PLAYBACKLIST_TYPE_PROGRAMME || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
                    getProgrammePlayList();
                }

                if (!isSupposedToBePlaying) {
                    isSupposedToBePlaying = true;
                    notifyStateChanged(isSupposedToBePlaying, true);
                }

                return;
            }

        }

        // Stops any running fade before playback restarts at full volume.
        mediaPlayHandler.removeMessages(FADE_DOWN);
        mediaPlayHandler.removeMessages(FADE_UP);

        int status = audioManager.requestAudioFocus(audioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Without granted focus, nothing is started and the state is unchanged.
        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        // Registers the media button receiver again, so this service gets the keys back after
        // another app has taken them.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverComponent);
        currentVolume = 1.0f;
        preparePlayer();
        // A player that is not yet prepared makes play return. TRACK_PREPARED calls play again
        // once the player is ready.
        if (multiPlayer.isPrepared()) {
            multiPlayer.start();
            multiPlayer.setVolume(currentVolume);
        } else {
            return;
        }

        // State is broadcast either way, but the notification, remote control and widget are
        // refreshed only when the state flips to playing.
        if (!isSupposedToBePlaying) {
            isSupposedToBePlaying = true;
            notifyStateChanged(isSupposedToBePlaying, true);
        } else {
            notifyStateChanged(isSupposedToBePlaying, false);
        }

        WatchUtilsHelper.getInstance(this.getApplicationContext()).onPlay();
        StaticsUtils.recordEvent(this, "play");
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYER_START));
        SongPartPlayer.getInstance().stopPlayerAndSendEvent();
        if (firstPlay) {
            notifyMetaChanged();
            firstPlay = false;
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        stop(true);
    }

    /**
     * 停止播放
     *
     * @param remove_status_icon true:进入空闲状态，启动定时器
     */
    private void stop(boolean remove_status_icon) {
        // Stops the player only if it holds a source. With remove_status_icon false, used between
        // songs, the playing state is kept and no idle stop is scheduled.
        if (multiPlayer != null && multiPlayer.isInitialized()) {
            multiPlayer.stop();
        }
        isBufferCompleted = false;
        openUrl = null;
        if (remove_status_icon) {
            gotoIdleState();
            LogUtils.e(TAG, "stop foreground, id:" + serviceStartId);
        }
        if (remove_status_icon) {
            isSupposedToBePlaying = false;
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // preparePlayer ensures a player exists, so pause works even before anything was opened.
        // The transient-focus flag is left as it is; the focus handler and the toggle command
        // manage it.
        preparePlayer();
        multiPlayer.pause();
        gotoIdleState();
        isSupposedToBePlaying = false;
        notifyStateChanged(isSupposedToBePlaying, true);
        StaticsUtils.recordEvent(MediaPlaybackService.this, "pause");
        WatchUtilsHelper.getInstance(this.getApplicationContext()).onPause();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYER_PAUSE));
    }

    /**
     * 删除所有消息，10分钟后如果没有新消息进来就停止服务
     */
    private void gotoIdleState() {
        // Each call replaces any earlier pending stop with a fresh ten-minute one.
        delayedStopHandler.removeCallbacksAndMessages(null);
        Message msg = delayedStopHandler.obtainMessage();
        delayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
    }

    /**
     * 用户触发列表的下一首
     */
    public void next(boolean force, boolean isUserTrigger) {
        // Only user skips send the next log, the switch log and the skip event.
        if (isUserTrigger) {
            playLogManager.sendNextPlayLog(getTrackId(), playListType, playListId);
            sendSwitchLog();
            StaticsUtils.recordEvent(MediaPlaybackService.this, "skip");
        }
        // If a list switch happens, it replaces the normal move.
        if (trySwitchPlayList(true, false)) {
            return;
        }
        // next passes true as gotoNext's force and its own force as gotoNext's isUserTrigger. A
        // channel therefore always asks the server with OP_SKIP here.
        gotoNext(true, force);
    }

    /**
     * 播放前一首
     *
     * @param force true:忽略repeat模式
     */
    public void prev(boolean force) {
        synchronized (this) {
            // Channel types have no previous song, so the call does nothing for them.
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                return;
            }
            playLogManager.sendPrevPlayLog(getTrackId(), playListType, playListId);
            // If getPrePosition returns -1, openCurrentAndNext later turns it into 0. stop(false)
            // keeps the playing state, so the chosen song starts once it is prepared.
            playPos = getPrePosition(playPos, force);
            stop(false);
            openCurrentAndNext();
            notifyMetaChanged();
            sendSwitchLog();
            StaticsUtils.recordEvent(MediaPlaybackService.this, "prev");
        }
    }

    private int getPrePosition(int playPos, boolean force) {
        synchronized (this) {
            int playListLength = playbackList.getLength();
            Songs.Song[] playList = playbackList.getPlayList();
            if (playList == null) return -1;
            // The order comes from shared preferences. Orders 0 and 1 step back to the previous
            // playable song, order 2 stays on the same position unless force is set, and any other
            // order gives -1.
            int order = SharePreferenceForSongListPlayOrder.getInstance().getOrder();
            switch (order) {
                case 0:
                case 1:
                    return getDefaultPosition(playPos, playListLength, playList);
                case 2:
                    return force ? getDefaultPosition(playPos, playListLength, playList) : playPos;
            }
            return -1;
        }
    }

    private void sendSwitchLog() {
        // Sends the switch to analytics with the time played in seconds; for example, 65400 ms is
        // sent as 65.4.
        JsonObject json = new JsonObject();
        setSongFromLog(json);
        json.addProperty("player_record", position() / 1000f);
        json.addProperty("player_route", getPlayListId());
        json.addProperty("song_id", getTrackId());
        StaticsUtils.recordEvent(getApplication(), "play_song", json);
    }

    /**
     * Used by prev. Status 0 is the only status treated as playable, and checked caps the walk at
     * one pass over the list.
     */
    private int getDefaultPosition(int playPos, int playListLength, Songs.Song[] playList) {
        int pos;
        int checked = 0;
        // This walks backwards from the previous index, skipping songs whose status is not 0 and
        // wrapping from 0 to the end. From index 0, or from an index out of range, it starts at
        // the last song. Example: with statuses [0,0,1,0] and playPos 3, the result is 1. With no
        // song at status 0, the result is -1.
        if (playPos > 0 && playPos < playListLength) {
            pos = playPos - 1;
            while (playList[pos].status != 0) {
                if (++checked >= playListLength) {
                    return -1;
                }
                if (pos > 0) {
                    pos--;
                } else {
                    pos = playListLength - 1;
                }
            }
        } else {
            pos = playListLength - 1;
            while (playList[pos].status != 0) {
                if (++checked >= playListLength) {
                    return -1;
                }
                if (pos > 0) {
                    pos--;
                } else {
                    pos = playListLength - 1;
                }
            }
        }
        return pos;
    }

    private int getRandomPosition(int playPos) {
        int length = playbackList.getLength();
        Songs.Song[] playList = playbackList.getPlayList();
        Random random = new Random();
        int pos = playPos;
        while (pos == playPos || playList[pos].status != 0) {
            pos = random.nextInt(length);
        }
        return pos;
    }

    private void gotoNext(boolean force, boolean isUserTrigger) {
        // For channels, every next is a server request, where force sends OP_SKIP and a natural
        // end sends OP_END_NEW. The position is read before stop(false), so the request carries
        // the time played in the song left.
        synchronized (this) {
            // 频道播放列表下一个，为直接重新获取播放列表
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                int position = (int) position();
                stop(false);
                if (force) {
                    getChannelPlayList(OP_SKIP, position);
                } else {
                    getChannelPlayList(OP_END_NEW, position);
                }
            } else {
                // All other types move within their own list.
                playListGotoNext(force, isUserTrigger);
            }
        }
    }

    /**
     * 播放列表模式下的下一个
     */
    private void playListGotoNext(boolean force, boolean isUserTrigger) {
        synchronized (this) {
            // Stops without leaving the playing state, then asks the list for the next position,
            // which depends on force and on whether the user triggered it.
            stop(false);
            // 获取下一个播放位置
            int position = playbackList.gotoNext(playPos, force, isUserTrigger);
            // 没有下个位置，播放到底
            if (position < 0) {
                // The end of the list schedules an idle stop. An empty list is reported as empty,
                // and otherwise only the playing state flips to stopped.
                gotoIdleState();
                // 如果当前没有歌曲
                if (playbackList.getLength() == 0) {
                    LogUtils.e(TAG, "gotoNext, play list length:0");
                    stop();
                    isSupposedToBePlaying = false;
                    notifyEmptyPlayList();
                } else {
                    if (isSupposedToBePlaying) {
                        isSupposedToBePlaying = false;
                        notifyStateChanged(isSupposedToBePlaying, true);
                    }
                }
                return;
            }
            playPos = position;
            openCurrentAndNext();
        }
    }

    public void openCurrentAndNext() {
        // The player is made before the lock is taken; the index check and opening run under it.
        preparePlayer();
        synchronized (this) {
            if (playbackList.getLength() != 0) {
                stop(false);
                // 歌单刷新，歌曲减少，出现outofboundary
                if (playPos < 0 || playPos >= playbackList.getLength()) {
                    // A refreshed list can be shorter than the old one, so an index past its end,
                    // or -1, starts at the first song.
                    playPos = 0;
                }
                Songs.Song song = playbackList.getSongInfo(playPos);
                // Returns without opening anything if there is no song at that index.
                if (song == null) return;  //有时候会出现索引越界的错误
                willPlay(song);
                // willPlay has already announced the song and marked the service as playing. A
                // song that SongPlayUtils says cannot play is left shown but is not opened.
                if (!SongPlayUtils.couldPlay(song)) {
                    return;
                }
                // Starts a new failure chain, so tryNextSong records the first failed position
                // afresh.
                firstFailedPost = -1;
                doOpenSong();
            }
        }
    }

    private void doOpenSong() {
        // A song with a source from SongSourceUtils.getQMSource gets its playable URL through an
        // asynchronous lookup by source id. Others open the list's track URL straight away. A
        // missing song goes down the failure path.
        Songs.Song song = playbackList.getSongInfo(playPos);
        if (song == null) {
            tryNextSong();
            return;
        }
        AllPlaySource qmSource = SongSourceUtils.getQMSource(song);
        if (qmSource != null) {
            if (qmSource == null) {
                tryNextSong();
            }
            QQMusicUtil.getQQSongInfo(qmSource.sourceId, songInfo -> {
                doOtherSourcesPlay(songInfo);
            });
        } else {
            doOpenPath(playbackList.getTrackUrl(playPos));
        }
    }

    private void doOtherSourcesPlay(ArrayList<QQSongListInfo.SongInfo> songInfo) {
        // An empty lookup result counts as a failed open and moves on through tryNextSong.
        if (songInfo != null && songInfo.size() > 0) {
            doOpenPath(matchPlayUrl(songInfo.get(0)));
        } else {
            tryNextSong();
        }
    }

    private String matchPlayUrl(QQSongListInfo.SongInfo songInfo) {
        // Returns the standard play URL whatever the online quality setting is, or an empty string
        // for null info.
        if (songInfo == null) return "";
        String url = songInfo.song_play_url_standard;
        switch (FMApp.getFMApp().getQualityManager().getOnlineType()) {
            case QUALITY_LOW:
            case QUALITY_HIGH:
            case QUALITY_AUTO:
            case QUALITY_NORMAL:
                url = songInfo.song_play_url_standard;
                break;
            default:
                break;
        }
        return url;
    }

    private void doOpenPath(String trackUrl) {
        // A successful open leads to doPlaySong, and a failed one to tryNextSong.
        boolean open = open(trackUrl);
        if (open) {
            doPlaySong();
        } else {
            tryNextSong();
            LogUtils.e(TAG, "openPath FALSE");
        }
    }

    private void doPlaySong() {
        // After failures, the skip notice is shown and the playing state restored, because
        // tryNextSong's stop() cleared it.
        if (openFailedCounter > 0) {
            notifySkipErrorSong();
            isSupposedToBePlaying = true;
        }
        openFailedCounter = 0;
        // Starts loading the cover of the song just opened and saves it as the playing song for
        // its list kind.
        String coverUrl = playbackList.getCoverUrl(playPos);
        loadCover(coverUrl);
        if (isOnLineChannel()) {
            ChannelSongManager.getInstance().setPlayingChannel(getSongInfo());
        } else {
            PlayListManager.getInstance().savePlayingSong(getSongInfo());
        }
        notifyMetaChanged();
    }

    /**
     * Position of the first failure in the current chain, -1 before one. tryNextSong gives up when
     * the walk comes back to it.
     */
    private int firstFailedPost = -1;

    private void tryNextSong() {
        // Trace for a list of 3 where every song fails, starting at 1, with next positions coming
        // back as 2, 0 and 1. Position 1 fails, is recorded as first and the count becomes 1. Then
        // 2 and 0 fail, and the count reaches 3. The next position is 1 again, the first failure,
        // so updatePlayFailedState ends the chain.
        stop();
        LogUtils.w(TAG, "播放失败, playPos:" + playPos + ", failedCounter:" + openFailedCounter);
        if (openFailedCounter == 0) {
            firstFailedPost = playPos;
        }
        // A list of one song fails at once without retrying.
        if (playbackList.getLength() > 1) {
            openFailedCounter++;
            // 获取下一个播放位置
            int nextPosition;
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                    || playListType == PLAYBACKLIST_TYPE_PROGRAMME) {
                // getNextPosition gets false as its second argument for channel and programme
                // types and true for the rest, as in sendAudioErrorLog.
                nextPosition = playbackList.getNextPosition(playPos, false, false);
            } else {
                nextPosition = playbackList.getNextPosition(playPos, true, false);
            }
            if (nextPosition < 0 || nextPosition == firstFailedPost) {
                updatePlayFailedState();
            } else {
                playPos = nextPosition;
                stop(false);
                doOpenSong();
            }
        } else {
            updatePlayFailedState();
        }
    }

    private void willPlay(Songs.Song song) {
        // Marks the service as meant to play before the song is opened, so TRACK_PREPARED will
        // start it. The song is also saved as playing in the channel or list manager and
        // announced.
        isSupposedToBePlaying = true;
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_bundle_current_song", song);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WILL_PLAY));
        //保存当前类型以及准备播放的Song
        if (isOnLineChannel()) {
            ChannelSongManager.getInstance().setPlayingChannel(song);
        } else {
            PlayListManager.getInstance().savePlayingSong(song);
        }
        notifyMetaChanged();
    }

    private void updatePlayFailedState() {
        // Ends a failure chain: the count is reset, an idle stop is scheduled and the state
        // becomes stopped if needed. notifyPlaySongFailed then shows a toast and opens the
        // personal channel.
        openFailedCounter = 0;
        gotoIdleState();
        if (isSupposedToBePlaying) {
            isSupposedToBePlaying = false;
            notifyStateChanged(isSupposedToBePlaying, true);
        }
        notifyPlaySongFailed();
    }

    /**
     * 设置下一首要播放的音乐url
     */
    public void setNextTrack() {
        // Queues the next song on the player so it can move on without a gap; TRACK_WENT_TO_NEXT
        // later reads nextPlayPos. Without a next position, null is queued.
        if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
            nextPlayPos = playbackList.getNextPosition(playPos, false, false);
        } else {
            nextPlayPos = playbackList.getNextPosition(playPos, true, false);
        }
        if (multiPlayer != null) {
            if (nextPlayPos >= 0) {
                String path = playbackList.getTrackUrl(nextPlayPos);
                multiPlayer.setNextDataSource(path);
            } else {
                multiPlayer.setNextDataSource(null);
            }
        }
    }

    public void updatePlayParams(PlayList list, boolean isShouldPlay) {
        // Changes type, id and name without touching the songs or the player. A null list is
        // ignored.
        if (list == null) return;
        playListType = list.type;
        playListId = list.id;
        playListName = list.title;
        this.isShouldPlay = isShouldPlay;
    }

    public class LocalBinder extends Binder {
        /**
         * Binder for clients in the same process. getService returns the service itself, so calls
         * made through it run on the caller's thread.
         */
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    private final LocalBinder localBinder = new LocalBinder();

    private boolean open(String trackUrl) {
        // A null URL fails at once, and a path under "/storage/" must exist as a file. Other
        // paths, such as network URLs, go straight to the player, and the result is whether the
        // player accepted the source.
        if (trackUrl == null) {
            return false;
        }
        this.openUrl = trackUrl;
        if (trackUrl.startsWith("/storage/")) {
            File file = new File(trackUrl);
            if (!file.exists()) {
                return false;
            }
        }
        preparePlayer();
        multiPlayer.setDataSource(trackUrl);
        return multiPlayer.isInitialized();
    }

    /**
     * 不喜欢
     */
    public void ban() {
        // Ads and songs without an id cannot be banned.
        String trackId = getTrackId();
        boolean isAd = trackIsAd();
        if (trackId == null || isAd) {
            LogUtils.e(TAG, "ban failed, trackId:" + trackId + ", isAd:" + isAd);
            return;
        }

        // When the playlist id from ServiceUtils is 114, the song is deleted through
        // deleteSongIfPersonalMHz; otherwise the player is stopped without leaving the playing
        // state.
        if (ServiceUtils.getPlayListId() == 114) {
            deleteSongIfPersonalMHz();
        } else {
            stop(false);
        }
        // 修改当前播放列表的状态
        playbackList.ban(playPos);
        // Online channels fetch a new list with OP_HATE. The offline heart channel logs the ban,
        // wraps playPos to 0 if it is past the end and moves on without force. Other types only
        // get the ban marked in the list.
        if (!trySwitchPlayList(true, false)) {
            if (isOnLineChannel()) {
                // 堆积播放日志，然后获取新的播放列表
                getChannelPlayList(OP_HATE, (int) position());
            } else {
                if (playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                    playLogManager.sendBanPlayLog(trackId, playListType, playListId);
                    if (playPos >= playbackList.getLength()) {
                        playPos = 0;
                    }
                    gotoNext(false, false);
                }
            }
        }
        StaticsUtils.recordEvent(MediaPlaybackService.this, "ban", trackId);
    }

    /**
     * 目前只考虑了 ban 所以只传了ban 歌曲
     */
    public void unBan(String sid) {
        playLogManager.sendUnBanPlayLog(sid, PLAYBACKLIST_TYPE_MY_UNBAN_HISTORY);
    }

    private void deleteSongIfPersonalMHz() {
        // ServiceUtils' track id must parse as an int for the delete. After the delete, an empty
        // personal MHz list switches to the personal channel, and otherwise the offline personal
        // MHz list is opened again.
        DownloaderManagerMHz mzHManager = FMApp.getFMApp().getDownloaderManagerMHz();
        if (mzHManager != null) {
            mzHManager.deleteSongsById(Integer.parseInt(ServiceUtils.getTrackId()));
            List<OfflineSong> personalmzH =
                    FMApp.getFMApp().getDownloaderManagerMHz().getPersonalHMzOfflineSongs();
            if (personalmzH == null || personalmzH.isEmpty()) {
                FMApp.getFMApp().getPlaybackListManager().switchToPersonalChannel(null, null);
            } else {
                ProgrammeSwitchUtils.switchPersonalMHz(null);
            }
        }
    }

    public void toggleLike() {
        // The like state is read before the change, and the watch is told the new state, which is
        // its opposite. User info is checked only after a like.
        boolean isLiked = isLiked();

        if (isLiked) {
            unlike();
        } else {
            like();
            checkUserInfo();
        }

        WatchUtilsHelper.getInstance(this.getApplicationContext()).onRedHeartChanged(!isLiked);
    }

    private void checkUserInfo() {
        // Requests fresh user info unless the guide state value is 2.
        if (FMApp.getFMApp().getAccountManager().getGuideStateValue() != 2) {
            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
        }
    }

    /**
     * 喜欢歌曲
     */
    public void like() {
        // The local like state changes first, so a failed fetch does not undo it. Online channels
        // then fetch with OP_LIKE; getChannelPlayList only posts NET_STATUS_NONE when offline. The
        // like is then logged and stored in the red heart records.
        String trackId = getTrackId();
        boolean isAd = trackIsAd();
        if (trackId == null || isAd) {
            LogUtils.e(TAG, "like failed, trackId:" + trackId + ", isAd:" + isAd);
            return;
        }

        // 修改当前频道的状态
        updateLikeStatus(true);
        if (isOnLineChannel()) {
            LogUtils.e(TAG, "isOnLineChannel:TRUE");
            getChannelPlayList(OP_LIKE, (int) position());
        } else {
            LogUtils.e(TAG, "isOnLineChannel:FALSE");
        }


        playLogManager.sendLikePlayLog(getTrackId(), playListType, playListId);
        StaticsUtils.recordEvent(MediaPlaybackService.this, "like", trackId);
        RedHeartIdUtils.appendRedHeartId(trackId);
        RedHeartAddRemoveUtil.addRedHeart(new OfflineSong(playbackList.getSongInfo(playPos)));

        // 假如需要评价, 根据红心计数决定是否弹出评价框
        if (RateUtils.needShowDialog(getApplicationContext())) {
            // Counts likes while a rating prompt is pending. Counts 0 and 1 are raised by one, and
            // from 2 on each like posts the dialog event and updates the count again.
            int redHeartRecord = RateUtils.getRedHeartCount(getApplicationContext());
            if (redHeartRecord < 2) {
                RateUtils.updateRedHeartCount(getApplicationContext());
            } else if (redHeartRecord >= 2) {
                // 该处不能写在needShowDialog外部，原因存在“直接中断计数，不弹框”的情况
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SHOW_RATE_DIALOG));
                RateUtils.updateRedHeartCount(getApplicationContext());
            }
        }
    }

    /**
     * 取消喜欢
     */
    public void unlike() {
        // Mirror of like: ads and missing ids are ignored, the local state changes first, and
        // online channels fetch with OP_CANCEL_LIKE.
        String trackId = getTrackId();
        boolean isAd = trackIsAd();
        if (trackId == null || isAd) {
            LogUtils.e(TAG, "unlike failed, trackId:" + trackId + ", isAd:" + isAd);
            return;
        }

        // 修改当前频道的状态
        updateLikeStatus(false);
        if (isOnLineChannel()) {
            LogUtils.e(TAG, "isOnLineChannel:TRUE");
            getChannelPlayList(OP_CANCEL_LIKE, (int) position());
        } else {
            LogUtils.e(TAG, "isOnLineChannel:FALSE");
        }

        playLogManager.sendUnLikePlayLog(getTrackId(), playListType, playListId);
        RedHeartIdUtils.removeRedHeartId(trackId);
        RedHeartAddRemoveUtil.removeRedHeart(trackId);

        StaticsUtils.recordEvent(MediaPlaybackService.this, "unlike", trackId);
    }

    private void updateLikeStatus(boolean isLike) {
        // Writes to the same manager that isLiked reads, so isLiked reflects the change at once.
        if (isOnLineChannel()) {
            ChannelSongManager.getInstance().updateLikeStatus(isLike);
        } else {
            PlayListManager.getInstance().updateLikeStatus(isLike);
        }
    }

    private boolean isOnLineChannel() {
        // Only the two online channel types count here; the offline heart channel does not.
        return (playListType == PLAYBACKLIST_TYPE_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL);
    }

    public boolean isLiked() {
        // Reads from the channel or list manager, not from playbackList; isLiked(int) below reads
        // the list.
        Songs.Song playingSong;
        if (isOnLineChannel()) {
            playingSong = ChannelSongManager.getInstance().getPlayingChannel();
        } else {
            playingSong = PlayListManager.getInstance().getCurrentPlaySong();
        }
        if (playingSong == null) {
            return false;
        } else {
            return playingSong.isLike();
        }
    }

    public boolean isLiked(int position) {
        return playbackList.isLiked(position);
    }

    public int getCurrentPlayingIndex() {
        return playPos;
    }

    public String getPlayListTitle() {
        return playListName;
    }

    public int getPlayListId() {
        return playListId;
    }

    public String getTrackName() {
        // The track getters read playbackList at playPos; what they return for -1 or an index past
        // the end is decided by the list.
        return playbackList.getTrackName(playPos);
    }

    public String getTrackId() {
        return playbackList.getTrackId(playPos);
    }

    public String getTrackSubType() {
        return playbackList.getTrackSubType(playPos);
    }

    /**
     * 当前歌曲是否是广告
     */
    public boolean trackIsAd() {
        // A song is an ad when its sub type is "T" in any case; a null sub type is not an ad.
        String subType = playbackList.getTrackSubType(playPos);
        if (subType == null) return false;
        return subType.toUpperCase().equals("T");
    }

    public String getSSid() {
        return playbackList.getSSid(playPos);
    }

    public String getAlbumName() {
        return playbackList.getAlbumName(playPos);
    }

    public String getAlbumId() {
        return playbackList.getAlbumId(playPos);
    }

    public String getArtistName() {
        return playbackList.getArtistName(playPos);
    }

    public String getCoverUrl() {
        return playbackList.getCoverUrl(playPos);
    }

    public String getTrackUrl() {
        return playbackList.getTrackUrl(playPos);
    }

    public String getRemoteTrackUrl() {
        return playbackList.getRemoteTrackUrl(playPos);
    }

    public Songs.Song getSongInfo() {
        return playbackList.getSongInfo(playPos);
    }

    public Songs.Song[] getPlayList() {
        return playbackList.getPlayList();
    }

    public int getPlayListLength() {
        return playbackList.getLength();
    }

    public int getCoverLoadingState() {
        // The image listener writes cover state under the same lock, so readers get a matching
        // pair.
        synchronized (this) {
            return coverLoadingState;
        }
    }

    public Bitmap getCover() {
        synchronized (this) {
            return cover;
        }
    }

    public int getPlaybackListType() {
        return playListType;
    }

    public long duration() {
        // -1 when there is no player; the private getChannelPlayList turns negative positions into
        // 0.
        if (multiPlayer != null) {
            return multiPlayer.duration();
        }
        return -1;

    }

    public long position() {
        if (multiPlayer != null) {
            return multiPlayer.position();
        }
        return -1;
    }

    public long seek(long whereto) {
        if (multiPlayer != null) {
            return multiPlayer.seek(whereto);
        }
        return -1;
    }

    public boolean isBufferCompleted() {
        if (multiPlayer != null) {
            return multiPlayer.isBufferCompleted();
        }
        return false;
    }

    private void updateNotification() {
        // The notification is built only when a track exists. The list title is formatted for
        // channel, offline heart and offline programme types. startForeground runs on each update,
        // so the service stays in the foreground while paused too.
        boolean isPlaying = isPlaying();
        String trackId = getTrackId();
        int playListType = getPlaybackListType();
        boolean hasList = hasFixedPlayList(playListType);
        if (trackId != null) {
            String playlistName = getPlayListTitle();
            if (playListType == PLAYBACKLIST_TYPE_CHANNEL
                    || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                playlistName = getString(R.string.channel_title, playlistName);
            } else if (playListType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                playlistName = getString(R.string.offline_channel_title, playlistName);
            } else if (playListType == PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME) {
                playlistName = getString(R.string.offline_programme_playlist_name, playlistName);
            }

            Notification status = fmNotification.buildNotification(
                    this,
                    playlistName,
                    getTrackName(),
                    getArtistName(),
                    !isPlaying,
                    isLiked(),
                    hasList,
                    getCoverUrl());

            startForeground(NOTIFICATION_ID, status);
        }
    }

    /**
     * 仅在android6.0上注册锁屏相关的广播接受者
     */
    private void registerScreenChange() {
        // Registers the screen receiver only on Android 6.0 (API 23 exactly).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            LogUtils.d(TAG, "registerScreenChange()->register success!");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            broadcastReceiverForScreenState = new ScreenReceiver();
            registerReceiver(broadcastReceiverForScreenState, filter);
        } else {
            LogUtils.d(TAG, "registerScreenChange()->no need register,version_int:" + Build.VERSION.SDK_INT);
        }
    }

    public int playingSongType() {
        // Channel, offline personal MHz, offline heart and collected channel types count as
        // channel songs; all others count as list songs.
        int listType = getPlaybackListType();
        if (listType == PLAYBACKLIST_TYPE_CHANNEL
                || listType == PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE
                || listType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                || listType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
            return TYPE_PLAYING_SONG_CHANNEL;
        }
        return TYPE_PLAYING_SONG_LIST;
    }

    private void notifyStateChanged(boolean isPlaying, boolean needUpdateNotification) {
        // The state is always broadcast with the new flag. needUpdateNotification false skips
        // refreshing the notification, remote control and widget.
        Intent intent = new Intent(STATE_CHANGE);
        intent.putExtra("com.talderex.radio.extra_key", isPlaying);
        sendBroadcast(intent);
        if (needUpdateNotification) {
            updateRemote(STATE_CHANGE);
        }
    }

    private void notifyMetaChanged() {
        // Sends the track id, title, artist, like and ad flags, then refreshes the remote outputs,
        // the bus and the watch.
        Intent intent = new Intent(META_CHANGE);
        intent.putExtra("trackId", getTrackId());
        intent.putExtra("title", getTrackName());
        intent.putExtra("artist", getArtistName());
        intent.putExtra("isLiked", isLiked());
        intent.putExtra("isAd", trackIsAd());
        sendBroadcast(intent);
        updateRemote(META_CHANGE);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_META_CHANGE));
        WatchUtilsHelper.getInstance(this.getApplicationContext()).notifyCurrentSongChanged();
    }

    private void notifyChannelChanged() {
        Intent intent = new Intent(CHANNEL_CHANGE);
        intent.putExtra("type", playListType);
        intent.putExtra("id", playListId);
        intent.putExtra("title", playListName);
        sendBroadcast(intent);
        updateRemoteControlClient(CHANNEL_CHANGE);
        appWidgetLarge.notifyChange(this, CHANNEL_CHANGE);
        WatchUtilsHelper.getInstance(this.getApplicationContext()).onChannelChanged(playListId, playListName);
    }

    private void notifyUpdateCover(int coverLoadingState) {
        // COVER_LOADING_START is only broadcast. The other states also refresh the notification,
        // remote control and widget.
        Intent intent = new Intent(COVER_CHANGE);
        intent.putExtra("com.talderex.radio.extra_key", coverLoadingState);
        sendBroadcast(intent);
        if (coverLoadingState != COVER_LOADING_START) {
            updateRemote(COVER_CHANGE);
        }
    }

    private void updateRemote(String what) {
        // Updates the notification first, then the lock-screen client, then the widget, all with
        // the same what key.
        updateNotification();
        updateRemoteControlClient(what);
        appWidgetLarge.notifyChange(this, what);
    }

    private void notifySkipErrorSong() {
        // Sends the song that is now playing after the failed ones were skipped, with the same
        // extras as META_CHANGE.
        Intent intent = new Intent(ACTION_SKIP_ERROR_SONG);
        intent.putExtra("trackId", getTrackId());
        intent.putExtra("title", getTrackName());
        intent.putExtra("artist", getArtistName());
        intent.putExtra("isLiked", isLiked());
        intent.putExtra("isAd", trackIsAd());
        sendBroadcast(intent);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SKIP_ERROR_SONG));
        showToast(R.string.skip_error_song);
    }

    private void notifyPlaySongFailed() {
        // After a whole chain of failures, the service falls back to the personal channel.
        showToast(R.string.play_song_failed);
        switchToPersonalChannel();
    }

    /**
     * 获取指定程序单内的歌曲列表
     */
    private void getProgrammePlayList() {
        // Cancels any running programme fetch, so only one task fills the list.
        stopGetProgrammePlayList();
        getProgrammePlayTask = new GetProgrammePlayTask(playListId, playListType);
        getProgrammePlayTask.execute();
    }

    /**
     * 停止指定程序单内歌曲列表的获取
     */
    private void stopGetProgrammePlayList() {
        if (getProgrammePlayTask != null) {
            getProgrammePlayTask.cancel(true);
            getProgrammePlayTask = null;
        }
    }

    private void getLocalPlayList(PlayList list) {
        // Cancels any running database load first, so only the newest list is loaded.
        stopGetLocalPlayList();
        getLocalSongsTask = new GetLocalSongsTask(list);
        getLocalSongsTask.execute();
    }

    private void stopGetLocalPlayList() {
        if (getLocalSongsTask != null) {
            getLocalSongsTask.cancel(true);
            getLocalSongsTask = null;
        }
    }

    private void sendUpdatePlaylist(int update, int append, boolean success) {
        // Drops any queued update so only the newest result is handled. update goes out as arg1
        // and append as arg2.
        mediaPlayHandler.removeMessages(UPDATE_PLAY_LIST);
        Message msg = mediaPlayHandler.obtainMessage(UPDATE_PLAY_LIST, update, append, success);
        mediaPlayHandler.sendMessage(msg);
    }

    private class GetLocalSongsTask extends SafeAsyncTask<Songs.Song[]> {
        /**
         * Keeps the type and id it was started for; results apply only if both are still current.
         */
        private final int oldType;
        private final int oldId;
        private final PlayList playList;

        public GetLocalSongsTask(PlayList list) {
            this.playList = list;
            this.oldType = list.type;
            this.oldId = list.id;
        }

        @Override
        protected void onPreExecute() throws Exception {
            getPlayList = true;
        }

        /**
         * 获取本地指定程序单内所有已下载完成的歌曲
         */
        @Override
        public Songs.Song[] call() throws Exception {
            // Loads downloaded songs for the type it was started with. A type without a branch, or
            // a null query result, gives null, which onSuccess treats as empty.
            RadioDB db = FMApp.getFMApp().getRadioDB();
            if (oldType == PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG) {
                List<OfflineSong> songs = db.getCompleteDQSongs();
                if (songs != null) {
                    return songs.toArray(new Songs.Song[0]);
                }
            } else if (oldType == PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME) {
                List<OfflineSong> songs = db.getCompleteProgrammeSongs(oldId);
                if (songs != null) {
                    return songs.toArray(new Songs.Song[0]);
                }
            } else if (oldType == PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
                List<OfflineHeartSong> songs = db.getCompleteHeartSongs();
                if (songs != null) {
                    return songs.toArray(new OfflineHeartSong[0]);
                }
            } else if (oldType == PLAYBACKLIST_TYPE_LOCAL) {
                List<LocalSong> songs = db.getMatchedSongs();
                if (songs != null) {
                    return songs.toArray(new LocalSong[0]);
                }
            }
            return null;
        }

        @Override
        protected void onSuccess(Songs.Song[] songs) throws Exception {
            // getPlayList is cleared before the staleness check, so an outdated result still ends
            // the loading state.
            getPlayList = false;
            if (oldType != playListType || oldId != playListId) {
                LogUtils.w(TAG, "onSuccess, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", oldId:" + oldId
                        + ", current playListId:" + playListId);
                return;
            }
            // The songs go into both the PlayList and the manager, so the open that follows finds
            // them and plays. An empty result reports the empty-list message as a failure.
            playList.songs = songs;
            playbackListManager.updateSongsAndPosition(songs, playList.pos);
            // 如果列表不为空，启动播放
            if (songs != null && songs.length > 0) {
                open(playList);
            } else {
                sendUpdatePlaylist(R.string.empty_play_list, 0, false);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            getPlayList = false;
            e.printStackTrace();
            if (oldType != playListType || oldId != playListId) {
                LogUtils.w(TAG, "onException, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", oldId:" + oldId
                        + ", current playListId:" + playListId);
                return;
            }
            // The error's message id goes out as a failed update, which only toasts if the list
            // still has songs.
            sendUpdatePlaylist(ErrorHandler.getErrorMessage(e), 0, false);
        }
    }

    private class GetProgrammePlayTask extends SafeAsyncTask<Programme> {
        private final int oldType;
        private final int programmeId;

        /**
         * Requests the programme at the online bitrate in use when call runs.
         */
        public GetProgrammePlayTask(int programmeId, int oldType) {
            this.programmeId = programmeId;
            this.oldType = oldType;
        }

        @Override
        protected void onPreExecute() throws Exception {
            getPlayList = true;
        }

        @Override
        public Programme call() throws Exception {
            return ApiUtils.getProgramme(programmeId,
                    qualityManager.getOnlineKbps());
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            getPlayList = false;
            e.printStackTrace();
            if (oldType != playListType || programmeId != playListId) {
                LogUtils.w(TAG, "onException, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", old programmedId:" + programmeId
                        + ", current programmeId:" + playListId);
                return;
            }
            sendUpdatePlaylist(ErrorHandler.getErrorMessage(e), 0, false);
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            getPlayList = false;
            if (oldType != playListType || programmeId != playListId) {
                LogUtils.w(TAG, "onSuccess, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", old programmeId:" + programmeId
                        + ", current programmeId:" + playListId);
                return;
            }
            // A null programme clears the loading flag and leaves the list untouched. Otherwise
            // the songs replace the list, the manager stores position 0 and arg1 1 opens the
            // current song.
            if (programme != null) {
                long updateTime = programme.updateTime;
                List<OfflineSong> songsList = programme.songs;
                Songs.Song[] songs = songsList.toArray(new Songs.Song[songsList.size()]);
                playbackList.addToPlayList(songs, -1, updateTime);
                playbackListManager.updateSongsAndPosition(songs, 0);
                sendUpdatePlaylist(1, 0, true);
            }
        }
    }

    public void getChannelPlayList(String op, int position) {
        // Without a connection, a bus event lets the UI warn and no task is started.
        if (!NetworkManager.isConnected(FMApp.getFMApp())) {
            //需要在主VC弹出相关的提示
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.NET_STATUS_NONE));
            return;
        }
        getChannelPlayList(op, position, null);
    }

    private void getChannelPlayList(String op, int position, String start) {
        // -1 means no channel, so there is nothing to fetch.
        if (playListId == -1) {
            LogUtils.e(TAG, "get palyback failed, channel id is ChannelManager.INVALID_PLAYLIST_ID, op:" + op);
            return;
        }
        stopGetChannelPlayList();
        if (position < 0) {
            position = 0;
        }
        // Fills param for the request. pt is the position in seconds, so 93500 ms becomes 93.5,
        // and pb and kbps carry the previous and current bitrate. A new task starts with retry
        // count 0.
        param.type = op;
        param.sid = playbackList.getTrackId(playPos);
        param.pt = position / 1000f;
        param.pb = prevKbps;
        param.kbps = qualityManager.getOnlineKbps();
        prevKbps = param.kbps;
        param.start = start;
        param.cid = playListId;
        addPartnerSourceForParam();
        getPlayListTask = new GetPlayListTask(
                playListType,
                0
        );
        getPlayListTask.execute();
    }

    /**
     * 停止获取指定频道歌曲列表
     */
    private void stopGetChannelPlayList() {
        if (getPlayListTask != null) {
            getPlayListTask.cancel(true);
            getPlayListTask = null;
        }
    }

    /**
     * Field initializers run before the constructor body, so oldId takes param.cid, which
     * getChannelPlayList has just set to playListId. A retry takes whatever param.cid holds at
     * that time.
     */
    private class GetPlayListTask extends SafeAsyncTask<Songs> {
        private final int oldType;
        private final int oldId = param.cid;

        public GetPlayListTask(int oldType, int retryCount) {
            this.oldType = oldType;
            mRetryCount = retryCount;
        }

        @Override
        protected void onPreExecute() throws Exception {
            getPlayList = true;
        }

        @Override
        public Songs call() throws Exception {
            // With no current track, the request always asks for a new list.
            if (param.sid == null) {
                // 如果当前播放列表为空
                param.type = OP_NEW;
            }
            // In session mode, the request goes out once unless the op is already new or end-new.
            // A skip or ban on the last song then turns into OP_NEW and asks again. For example,
            // with 5 songs and playPos 4, a skip sends "s" and then "n", and the second result is
            // returned.
            if (TextUtils.equals(param.kind, "session")) {
                Songs s = null;
                int length = getPlayListLength();
                // 当前频率获取新列表 op为p
                if (!param.type.equals(OP_NEW) && !param.type.equals(OP_END_NEW)) {
                    s = ApiUtils.getPlaylist(param);
                }
                // 只存在下一首、ban
                // 且当前歌曲是在最后一首时，尝试pop session
                if ((param.type.equals(OP_SKIP) || param.type.equals(OP_HATE))
                        && playPos == --length) {
                    param.type = OP_NEW;
                }
                if (param.type.equals(OP_NEW) || param.type.equals(OP_END_NEW)) {
                    s = ApiUtils.getPlaylist(param);
                }
                return s;
            }
            return ApiUtils.getPlaylist(param);
        }

        @Override
        protected void onSuccess(Songs obj) throws Exception {
            getPlayList = false;
            // A null result returns before the staleness check, leaving the list as it is.
            if (obj == null) return;
            if (oldType != playListType || oldId != playListId) {
                LogUtils.w(TAG, "onSuccess, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", oldId:" + oldId
                        + ", current id:" + playListId);
                return;
            }
            // Stores the kind for the next request's session check.
            param.kind = obj.kind;
            if (TextUtils.equals(param.kind, "session")) {
                // In a session, a skip or ban only records the op on the server and then moves
                // within the current list without force.
                if ((param.type.equals(OP_SKIP) || param.type.equals(OP_HATE))) {
                    playListGotoNext(false, false);
                } else if (param.type.equals(OP_NEW) || param.type.equals(OP_END_NEW)) {
                    if (obj.song != null) {
                        playbackList.addToPlayList(obj.song.toArray(new Songs.Song[0]), -1, obj.updateTime);
                        playPos = 0;
                        playbackListManager.updateSongsAndPosition(playbackList.getPlayList(), playPos);
                        sendUpdatePlaylist(1, 0, true);
                    }
                }
            } else {
                // Trace for like or cancel like: the current song is kept, the new songs are added
                // with 1, playPos becomes 0, and the message goes out with arg1 2 and arg2 1. The
                // handler then only resends metadata, so the song playing goes on. A plain
                // replacement goes out as arg1 1, arg2 0 and opens song 0.
                int update = 0, append = 0;
                List<Songs.Song> songs = obj.song;
                if (songs != null) {
                    if (param.type.equals(OP_CANCEL_LIKE) || param.type.equals(OP_LIKE)) {
                        // 在当前位置插入一个歌曲
                        playbackList.retainIndex(playPos);
                        playbackList.addToPlayList(songs.toArray(new Songs.Song[songs.size()]), 1, obj.updateTime);
                        playPos = 0;
                        append = 2;
                        update = 1;
                    } else {
                        // 覆盖歌曲列表
                        playbackList.addToPlayList(songs.toArray(new Songs.Song[songs.size()]), -1, obj.updateTime);
                        playPos = 0;
                        append = 1;
                    }
                    playbackListManager.updateSongsAndPosition(playbackList.getPlayList(), playPos);
                    sendUpdatePlaylist(append, update, true);
                }
            }
            StaticsUtils.recordEvent(MediaPlaybackService.this, "AudioLoadSongsSuccess");
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The retry is scheduled before the staleness check, so it runs even if the list has
            // changed meanwhile. It uses the playListType current when it fires.
            if (e instanceof TimeoutException) {
                StaticsUtils.recordEvent(MediaPlaybackService.this, "AudioLoadSongsTimeout");
            }

            getPlayList = false;
            e.printStackTrace();
            LogUtils.e(TAG, "GetPlayListTask()->onException()");
            if (e instanceof ConnectException) {
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "QA_Error_Android-playlistApiError", "UUID:" +
                        Utils.generateUUID(FMApp.getFMApp().getApplicationContext()));
            }
            retryPlayListTask();
            if (oldType != playListType || oldId != playListId) {
                LogUtils.w(TAG, "onException, list type has changed, oldType:" + oldType
                        + ", current type:" + playListType
                        + ", oldId:" + oldId
                        + ", current playListId:" + playListId);
                return;
            }
            sendUpdatePlaylist(ErrorHandler.getErrorMessage(e), 0, false);
            StaticsUtils.recordEvent(MediaPlaybackService.this, "AudioLoadSongsFailure");
        }
    }

    /**
     * 获取播放列表失败后重试，重试计数不超过3时继续重试，
     * 延迟依次为 0ms 1000ms 5000ms 0ms
     */
    private void retryPlayListTask() {
        // Trace of a failing chain: count 0 retries at once as 1, 1 waits 1000 ms as 2, 2 waits
        // 5000 ms as 3, 3 retries at once as 4, and a failure at 4 stops. That makes four retries
        // after the first request.
        LogUtils.e(TAG, "retryPlayListTask()->retry count:" + mRetryCount
                + " params:" + param
                + " title:" + playbackList.getTrackName(playPos));
        if (mRetryCount <= 3) {
            if (getPlayListTask != null) {
                stopGetChannelPlayList();
            }
            int delay = 0;
            if (mRetryCount == 1) {
                delay = 1000;
            } else if (mRetryCount == 2) {
                delay = 5000;
            }
            // Posted on the main looper, so each new task starts from the main thread.
            Looper lop = Looper.getMainLooper();
            Handler handler = new Handler(lop);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayListTask = new GetPlayListTask(playListType, ++mRetryCount);
                    getPlayListTask.execute();
                }
            }, delay);
        }
    }

    /**
     * 加载播放封面
     */
    private void loadCover(String coverUrl) {
        // The running display task is cancelled when the URL is null or differs from the previous
        // one, compared through the target's id and the URL's hash. A repeat request for the same
        // URL leaves the running task alone.
        if (placeHolderImageView != null) {
            if (coverUrl != null) {
                if (placeHolderImageView.getId() != coverUrl.hashCode()) {
                    //对于服务器返回的封面信息不一致 退出之前的
                    ImageLoader.getInstance().cancelDisplayTask(placeHolderImageView);
                }
            } else {
                ImageLoader.getInstance().cancelDisplayTask(placeHolderImageView);
            }
        }

        if (coverUrl == null) return;

        LogUtils.d(TAG, "loadCover()->canPlayOnline");
        // A fresh 1024 × 1024 crop target for each load; it is kept in placeHolderImageView so the
        // next call or onDestroy can cancel it.
        placeHolderImageView = new NonViewAware(coverUrl, new ImageSize(1024, 1024), ViewScaleType.CROP);
        final NonViewAware imageAware = placeHolderImageView;
        Looper lop = Looper.getMainLooper();
        Handler handler = new Handler(lop);
        // The display is started from the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(coverUrl, imageAware, ImageUtils.DEFAULT_IMAGE_OPTIONS, imageLoadingListener);
            }
        });
    }

    private void startLoadLocalCover(long songId, long albumId) {
        // Drops any queued art request, so only the newest song's artwork loads.
        ensureArtworker();
        artHandler.removeCallbacksAndMessages(null);
        Message msg = artHandler.obtainMessage(GET_LOCAL_TRACK_COVER);
        msg.obj = new AlbumSongIdWrapper(songId, albumId);
        artHandler.sendMessage(msg);
    }

    private void startLoadLocalCover(String coverUrl) {
        ensureArtworker();
        artHandler.removeCallbacksAndMessages(null);
        Message msg = artHandler.obtainMessage(GET_LOCAL_IMAGE_LOADER_COVER);
        msg.obj = coverUrl;
        artHandler.sendMessage(msg);
    }

    private void ensureArtworker() {
        // Creates the art thread and its handler on first use, since stopLoadLocalCover throws
        // both away.
        if (artWorker == null) {
            artWorker = new ArtWorker("artworker");
        }
        if (artHandler == null) {
            artHandler = new AlbumArtHandler(artWorker.getLooper());
        }
    }

    private void stopLoadLocalCover() {
        // Quits the art thread's looper; the next request builds a new thread.
        if (artHandler != null) {
            artHandler.removeCallbacksAndMessages(null);
            artHandler = null;
        }
        if (artWorker != null) {
            artWorker.quit();
            artWorker = null;
        }
    }

    private void onImageLoadFailed(boolean localSong) {
        // localSong true lets a local song try its own artwork on the art thread. The art thread's
        // failures pass false, so they do not start another local load and instead tell the watch
        // there is no bitmap.
        cover = null;
        coverLoadingState = COVER_LOADING_FAILED;
        notifyUpdateCover(coverLoadingState);
        if (localSong) {
            Songs.Song song = getSongInfo();
            if (song instanceof LocalSong) {
                startLoadLocalCover(((LocalSong) song).localSongId,
                        ((LocalSong) song).localAlbumId);
            }
        } else {
            WatchUtilsHelper.getInstance(this.getApplicationContext()).onSongCoverBitmapLoaded(null);
        }
        StaticsUtils.recordEvent(this, "LoadPlayerCoverFailure");
    }

    private void onImageLoadSuccesses(Bitmap loadedImage) {
        // Called from the image listener under the service lock, or from the art thread.
        cover = loadedImage;
        coverLoadingState = COVER_LOADING_COMPLETE;
        notifyUpdateCover(coverLoadingState);
        WatchUtilsHelper.getInstance(this.getApplicationContext()).onSongCoverBitmapLoaded(loadedImage);
        StaticsUtils.recordEvent(this, "LoadPlayerCoverSuccess");
    }

    /**
     * Thread with its own Looper for loading local artwork. The constructor waits until run has
     * created the looper, so getLooper never returns null after construction.
     */
    private static class ArtWorker implements Runnable {
        private final Object lock = new Object();
        private Looper looper;

        ArtWorker(String name) {
            Thread thread = new Thread(null, this, name);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            synchronized (lock) {
                // Waits in a loop because wait can wake early. Interrupts are ignored, so the
                // constructor only returns once the looper exists.
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        @Override
        public void run() {
            // The looper is stored and the constructor notified under the same lock, then the loop
            // runs until quit.
            synchronized (lock) {
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notify();
            }
            Looper.loop();
        }

        public Looper getLooper() {
            return looper;
        }

        public void quit() {
            looper.quit();
        }
    }

    public class AlbumArtHandler extends Handler {
        /**
         * Album id of the last artwork loaded on this handler, -1 when none. For example, two
         * songs from album 7 in a row load the artwork once, and the second keeps the cover, while
         * -1 always loads.
         */
        private long albumId = -1;

        public AlbumArtHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            long albumId;
            if (msg.what == GET_LOCAL_TRACK_COVER) {
                long songId = ((AlbumSongIdWrapper) msg.obj).songId;
                albumId = ((AlbumSongIdWrapper) msg.obj).albumId;
                if (this.albumId != albumId || albumId == -1) {
                    CoverBitmapPathWrapper w = MusicUtils.getArtwork(
                            MediaPlaybackService.this, songId, albumId);
                    Bitmap bm = w.bitmap;
                    if (bm == null) {
                        this.albumId = -1;
                        onImageLoadFailed(false);
                    } else {
                        this.albumId = albumId;
                        onImageLoadSuccesses(bm);
                    }
                }
            } else if (msg.what == GET_LOCAL_IMAGE_LOADER_COVER) {
                // Reads an image already in the disk cache and decodes it here; a miss is reported
                // as a failure with localSong true.
                String url = (String) msg.obj;
                Bitmap bm = null;
                if (url != null) {
                    File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    if (file != null) {
                        bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
                if (bm != null) {
                    onImageLoadSuccesses(bm);
                } else {
                    onImageLoadFailed(true);
                }
            }
        }
    }

    private static class AlbumSongIdWrapper {
        public final long songId;
        public final long albumId;

        AlbumSongIdWrapper(long songId, long albumId) {
            this.songId = songId;
            this.albumId = albumId;
        }
    }

    /**
     * Sends headset connection and audio state changes to BluetoothHeadsetReceiver; the receiver
     * object is made once and reused.
     */
    private void registerBluetoothListener() {
        if (bluetoothHeadsetReceiver == null) {
            bluetoothHeadsetReceiver = new BluetoothHeadsetReceiver();
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        iFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        registerReceiver(bluetoothHeadsetReceiver, iFilter);
    }

    private void unregisterBluetoothListener() {
        if (bluetoothHeadsetReceiver != null) {
            unregisterReceiver(bluetoothHeadsetReceiver);
            bluetoothHeadsetReceiver = null;
        }
    }

    public void setPlayPos(int index) {
        // Only sets the index; nothing is reopened until a method such as openCurrentAndNext reads
        // it.
        playPos = index;
    }

    public List<Songs.Song> getCurrentPlayList() {
        return playbackList.getCurrentPlayList();
    }

    public Handler getMediaPlayHandler() {
        // Gives other code the handler, so it can post the message codes above into the same
        // queue.
        return mediaPlayHandler;
    }

    private void preparePlayer() {
        // Makes the player on demand and hands it this service's handler. Callers run this before
        // each use, since onDestroy sets multiPlayer to null.
        if (multiPlayer == null) {
            multiPlayer = new MultiPlayer(this);
            multiPlayer.setHandler(mediaPlayHandler);
        }
    }

    public void debugPlayer() {
        multiPlayer = null;
    }

    public void clear() {
        // Resets only the type and the songs; playPos, the id and the player keep their values.
        playListType = -1;
        playbackList.clear();
    }

    private boolean hasFixedPlayList(int playListType) {
        // Types with a fixed song list; updateNotification passes the result as the notification's
        // hasList.
        return playListType == PLAYBACKLIST_TYPE_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || playListType == PLAYBACKLIST_TYPE_LOCAL
                || playListType == PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || playListType == PLAYBACKLIST_TYPE_SHARE
                || playListType == PLAYBACKLIST_TYPE_USER_DAILY
                || playListType == PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || playListType == PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE
                || playListType == PLAYBACKLIST_TYPE_RED_HEART
                || playListType == PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || playListType == PLAYBACKLIST_TYPE_MY_PLAY_HISTORY;
    }

    /**
     * 判断是否是在线播放列表
     */
    private boolean isOnLinePlayList(int playListType) {
        // Used by the eject handler. Types not listed here, such as share and red heart, count as
        // offline there.
        return playListType == PLAYBACKLIST_TYPE_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_USER_DAILY;
    }

    /**
     * 判断是否是在线播放列表
     */
    private boolean isOnLinePlayList2(int playListType) {
        return playListType == PLAYBACKLIST_TYPE_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || playListType == PLAYBACKLIST_TYPE_USER_DAILY
                || playListType == PLAYBACKLIST_TYPE_SHARE
                || playListType == PLAYBACKLIST_TYPE_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_RED_HEART
                || playListType == PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || playListType == PLAYBACKLIST_TYPE_ALBUM_ONLINE;
    }
}
