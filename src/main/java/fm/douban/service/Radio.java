/*
 * Coordinates radio playback by choosing between an online and an offline playlist, asking the
 * active playlist for songs, driving the Player, and tracking progress in the shared RadioState
 * that other components receive by broadcast. User actions such as play, skip, like, hate and
 * channel switches either run on their own short-lived thread or change flags directly, and then
 * call playlist.require with an operation letter. The state.canOp flag is cleared while an
 * operation is pending and set again when it completes or is refused. Audio focus, the pause
 * source and errorState decide when a paused player may resume or must try the offline list. The
 * class also builds the status-bar notification and counts outstanding share requests until each
 * has reported back.
 */
package fm.douban.service;

import com.talderex.radio.model.QualityType;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.talderex.radio.R;
import com.talderex.radio.app.RadioActivity;
import com.talderex.radio.app.ShareActivity;
import com.talderex.radio.app.Warning;
import com.talderex.share.ShareMgr;
import com.talderex.share.ShareToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.utils.DiskLruCache.DiskLruCache;

import fm.douban.FmApp;
import fm.douban.api.Api;
import fm.douban.controller.ChannelManager;
import fm.douban.controller.QualityManager;
import fm.douban.controller.RadioManager;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.model.OfflinePlaylist;
import com.talderex.radio.model.OnlinePlaylist;
import com.talderex.radio.model.Playlist;
import fm.douban.model.Token;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.NetworkHelper;
import fm.douban.util.PendingIntentUtils;
import com.talderex.radio.util.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Radio is the middle layer between RadioService and Player, which handle all
 * the logic, including require playlist, playing etc.
 */
public class Radio {

	/**
	 * Log tag passed to every DBLog call in this class.
	 */
	private static final String TAG = "radio";

	/**
	 * Pause/resume source codes: pause() stores one in pauseFrom, and resume() only acts when it
	 * is given the same code.
	 */
	public static final int PAUSE_RESUME_SOURCE_MANUAL = 0;
	public static final int PAUSE_RESUME_SOURCE_CALL = 1;
	public static final int PAUSE_RESUME_SOURCE_HEADSET = 2;
	public static final int PAUSE_RESUME_SOURCE_ERROR = 3;
    public static final int PAUSE_RESUME_SOURCE_AUDIO_FOCUS = 4;
    public static final int PAUSE_RESUME_SOURCE_BUFFERING = 4;
	/**
	 * Value of pauseFrom when nothing has paused playback, and the value resume() restores.
	 */
	public static final int PAUSE_RESUME_SOURCE_NONE = -1;

	/**
	 * Shared playback state that this class mutates and that UpdateStateTask broadcasts through
	 * RadioService.sendState.
	 */
	public RadioState state;
    /**
     * Filled by setPlayUrl from the URL's cid query parameter, and possibly replaced by the
     * default channel id in playCertainSong.
     */
    public String cid;
    /**
     * Filled by setPlayUrl from the URL's start query parameter; playCertainSong only uses it to
     * check that the URL carried both parameters.
     */
    public String start;

	/**
	 * Records which source caused the current pause, so that a resume from a different source is
	 * ignored.
	 */
	public int pauseFrom = PAUSE_RESUME_SOURCE_NONE;

	/**
	 * The active playlist, always either onlineList or offlineList; switchOnline, offline() and
	 * destroy() swap it.
	 */
	private Playlist playlist;
	private Context context;
	private Set<String> downloadUrls;
    private OnlinePlaylist onlineList;
	private OfflinePlaylist offlineList;
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    /**
     * Held as Object and cast at each use; it stays null when the SDK check in the constructor
     * fails.
     */
    private Object audiofcListener;
    
    /**
     * Quality seen at the last playNextSong call, compared with the manager's current quality to
     * detect a change.
     */
    private QualityType currentQuality;
    private FmApp fmApp;
    private FMSharedPreferences fmsp;
    private RadioManager rm;
    private ChannelManager cm;
    private QualityManager qm;
    private Player player;
    
    /**
     * Starts on the online list. If the last channel is not public and nobody is logged in, it
     * falls back to the default channel.
     */
    public Radio(Context context, RadioReceiveListener receiver) {
    	this.context = context;
    	state = new RadioState();
        downloadUrls = new HashSet<String>();
        onlineList = new OnlinePlaylist(this.context, this);
        offlineList = new OfflinePlaylist(this.context, this);

        state.isOffline = false;
        playlist = onlineList;

        fmApp = (FmApp) context.getApplicationContext();
        rm = FmApp.getRadioManager(context);
        fmsp = rm.getSharedPreferences();
        cm = rm.getChannelManager();
        qm = fmApp.getQualityManager();
        currentQuality = qm.getQualityType();

        // Player receives this Radio and the receiver, so player callbacks can reach back into
        // this class.
        player = new Player(context, this, rm.getSongStore(), receiver);

        Channel ch = cm.getLastChannel();
        if (!ch.isPublic()) {
            if (!Token.isLogin(rm)) {
                ch = cm.getDefaultChannel();
            }
        }
        // The channel id is stored first and the Channel object is looked up from it again through
        // cm.getChannel.
        state.channelId = ch.channel_id;

        state.channel = cm.getChannel(state.channelId);
        
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        // Audio focus APIs are only used on SDK levels above 7; below that no listener is created.
        if (android.os.Build.VERSION.SDK_INT > 7) { 
            audiofcListener = new AudioManager.OnAudioFocusChangeListener() {
    	        public void onAudioFocusChange(int status) {
    	            switch (status) {
    	                // Resume only succeeds when focus loss caused the pause. Full volume is
    	                // restored only if playback is actually running afterwards, which undoes
    	                // an earlier duck.
    	                case AudioManager.AUDIOFOCUS_GAIN:
    	                    DBLog.d(TAG, "Audiofocus gain, set volume to 1.0f, resume.");
                            resume(Radio.PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                            if (!state.isPaused) {
                                player.setVolume(1.0f);
                            }
                            break;
            
		            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        DBLog.d(TAG, "Audiofocus gain transient, resume");
                        resume(Radio.PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                        break;
            
		            case AudioManager.AUDIOFOCUS_LOSS:
                        DBLog.d(TAG, "Audiofocus loss, pause manual.");
                        pause(Radio.PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                        break;
            
		            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        DBLog.d(TAG, "Audiofocus loss transitent, pause manual.");
                        pause(Radio.PAUSE_RESUME_SOURCE_AUDIO_FOCUS);
                        break;
            
		            // Ducking lowers the volume to 0.1 instead of pausing; the AUDIOFOCUS_GAIN
		            // case restores it to 1.0.
		            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (!state.isPaused) {
                            DBLog.d(TAG, "Audiofocus loss transitent duck, set volumen to 0.1f.");
                            player.setVolume(0.1f);
                        }
                        break;
                }
            }
        };
        }
    }

    /**
     * @return false if the url lacks the start or cid parameter.
     */
    private boolean setPlayUrl(String url) {    
        // Overwrites start and cid even when a parameter is missing, so a failed parse leaves one
        // or both fields null. A null url leaves both fields unchanged.
        boolean hasAllSongInfo = false;
        if (url != null) {
            Uri uri = Uri.parse(url);

            this.start = uri.getQueryParameter("start");
            this.cid = uri.getQueryParameter("cid");

            // Example: "?start=5&cid=2" sets start "5" and cid "2" and returns true; "?start=5"
            // sets cid to null and returns false.
            if ((this.start != null) && (this.cid != null)) {
                hasAllSongInfo = true;
            }
        }

        return hasAllSongInfo;
    }

    /**
     * Play certain song.
     */
    public void playCertainSong(String url) {
        // Does nothing until a song has been loaded, because require needs the current song to
        // report from.
        if (state.song != null) {
            boolean canStart = setPlayUrl(url);
            
            state.canOp = false;

            if (canStart) {
                boolean needSwithChannel = false;
                // An unknown cid, or a private channel other than the current one, is replaced by
                // the default channel id, so the request stays on a channel that can be played.
                if (cm.isValidChannelId(cid)) {
                    Channel channel = cm.getChannel(cid);
                    if (!channel.isPublic() && !cid.equalsIgnoreCase(state.channelId)) {
                        needSwithChannel = true;
                    }
                } else {
                    needSwithChannel = true;
                }

                if (needSwithChannel) {
                    cid = cm.getDefaultChannel().channel_id;
                }

                // From offline mode there are three outcomes: with no network, show a toast; on
                // mobile data without the offline_switch_channel preference, show warning 13 with
                // the target channel; otherwise go online and request. Only the last path leaves
                // canOp false.
                if (state.isOffline) {
                    if (!NetworkHelper.isNetworkAvailable(context)) { // no network
                        Utils.showToast(context, R.string.error_no_net);
                        state.canOp = true;
                    } else if ((NetworkHelper.isActiveNetworkMobile(context)) &&
                            !fmsp.getBoolean("offline_switch_channel", false)) { // network available, but mobile
                        showWarning(13, cid);
                        state.canOp = true;
                    } else { // network available, switch online
                        DBLog.d(TAG, "switchOnline and require new");
                        switchOnline();
                        // "n" is the operation letter every new-list request in this class uses.
                        // The trailing true is also passed when switching channels.
                        playlist.require(state.song, getCurrentSongPlayTime(), "n", cid, true);
                    }
                } else {
                    playlist.require(state.song, getCurrentSongPlayTime(), "n", cid, true);
                    state.canOp = true;
                }
            } else {
                state.canOp = true;
            }
        }
    }

    /**
     * Play next song in list.
     */
	public void playNextSong() {
        // A fresh list is fetched when the list is empty on any channel other than "-3", which
        // offline() assigns to the offline list, or when the quality setting changed since the
        // last call. Otherwise the finished song is reported and the next song plays from the
        // current list.
        if ((!state.channelId.equalsIgnoreCase("-3") && playlist.empty()) || 
                currentQuality != qm.getQualityType()) {
            state.canOp = false;

            DBLog.d(TAG, "last song require new list");
            player.stop();
            playlist.require(state.song, state.playDuration, "p", state.channelId, true);
        } else {
            player.stop();
            played(state);
            play();
        }
        // Storing the quality after the check means a single quality change causes exactly one
        // refetch.
        currentQuality = qm.getQualityType();
	}

    /**
     * Start playing.
     */
    public void play() {
        // PlayTask runs on a new thread, so play() returns before the song starts. A null channel
        // means the task uses state.channelId.
        Thread thread = new Thread(new PlayTask(null));
        thread.start();
    }

    /**
     * Start playing certain channel.
     * @param channelId
     */
    public void play(String channelId) {
        // PlayTask switches state to this channel before taking the next song, unless a pause or
        // error branch runs first.
        Thread thread = new Thread(new PlayTask(channelId));
        thread.start();
    }

    /**
     * Report the given song as played.
     */
    public void played(RadioState radioState) {
        // Skips the report unless the state, its song and its channel are all present. The quality
        // string is derived from the song URL by Utils.getSongQuality.
        if (radioState != null && radioState.song != null && radioState.channelId != null) {
            playlist.played(radioState.song.song_id, radioState.playDuration,
                            radioState.channelId, Utils.getSongQuality(radioState.song.url).toString());
        }
    }

    public void sync() {
        // Offline play records are only synced to the song manager while online.
        if (!state.isOffline) {
            rm.getSongManager().syncOfflineRecords();
        }
    }
    

    /**
     * Pause the player.
     */
    public void pause(int pauseSource) {
        // A second pause while already paused is ignored, so pauseFrom keeps the first source.
        // Focus is given up so other apps can play.
        if (!state.isPaused && state.song != null) {
            state.isPaused = true;
            pauseFrom = pauseSource;
            state.canOp = false;
            player.pause();
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)audiofcListener);
            DBLog.d(TAG, "Paused from: " + pauseSource);
        }
    }

    /**
     * Resume the player.
     */
    public void resume(int resumeSource) {
        // A matching source is required: a pause from a call is not lifted by a headset or
        // audio-focus resume, for example. If focus is refused, the method returns and the state
        // stays paused.
        if (state.isPaused && pauseFrom == resumeSource && state.song != null) {
            // Request audio focus for playback
            if (android.os.Build.VERSION.SDK_INT > 7) { 
	            int result = audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)audiofcListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    return;
                }
                DBLog.d(TAG, "Audiofocus granted in resume, resumeSource: " + resumeSource);
            }
            
            state.isPaused = false;
            state.isResumed = true;
            state.canOp = true;
            pauseFrom = PAUSE_RESUME_SOURCE_NONE;
            player.resume();
            DBLog.d(TAG, "Resumed from: " + resumeSource);
        }
    }

    /**
     * Resume anyway.
     */
    public void resumeAnyway() {
        // Passing pauseFrom itself always satisfies the source check in resume(); only the paused,
        // song-present and focus conditions remain.
        resume(pauseFrom);
        MobclickAgent.onEvent(context, "Resume", "force");
    }

    /**
     * Stops both the playlist and the player, resets state to a stopped online state with no song,
     * and clears isServiceRunning so that sendNotification stops posting.
     */
    public void destroy() {
        if (playlist != null) {
            playlist.stop();
        }
        player.stop();
        player.destroy();
        
        isServiceRunning = false;
        state.canOp = false;
        state.isStoped = true;
        state.song = null;
        state.hasSong = false;
        state.isPaused = false;
        state.isResumed = false;
        
        state.isOffline = false;
        state.errorState = 0;
        playlist = onlineList;
        
        if (android.os.Build.VERSION.SDK_INT > 7) { 
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)audiofcListener);
        }
    }

    /**
     * Like or cancel like current song.
     */
    public void like() {
        // The local like flag is flipped before the request: "u" is sent when un-liking and "r"
        // when liking. The false final argument differs from the new-list requests.
        if (state != null && state.canOp) {
            String op;
            state.canOp = false;
            if (state.song.isLike()) {
                state.song.like = false;
                op = "u";
                MobclickAgent.onEvent(context, "Love", "Cancel");
            } else {
                state.song.like = true;
                op = "r";
                MobclickAgent.onEvent(context, "Love", "Love");
            }

            playlist.require(state.song, getCurrentSongPlayTime(), op, state.channelId, false);
        }
    }

    /**
     * Hate the current song.
     */
	public void hate() {
        if (state.canOp) {
            state.canOp = false;
            MobclickAgent.onEvent(context, "Hate");

            // Hating on channel "-3" with an empty list shows a toast and moves to channel "0"
            // before the "b" request, so the request targets a channel that can supply songs.
            if (state.channelId.equalsIgnoreCase("-3") && playlist.empty()) {
                Utils.showToastLonger(context, R.string.no_heart_song);
                state.channelId = "0";
            }

            playlist.require(state.song, getCurrentSongPlayTime(), "b", state.channelId);
        }
	}

    /**
     * Skip the current song.
     */
	public void skip() {
        // SkipThread runs on a new thread; skip() returns at once.
        Thread thread = new Thread(new SkipThread());
        thread.start();
	}

    /**
     * Replays with an extra argument forwarded to require. Without network, and when the list is
     * online, it pauses with the error source instead.
     */
    public void playByUrl(String extra) {
        if (playlist.isOffline() || NetworkHelper.isNetworkAvailable(context)) {
            player.stop();
            playlist.require(state.song, getCurrentSongPlayTime(), "n", state.channelId, extra);
        } else {
            pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
            Utils.showToast(context, R.string.online_error_no_network);
        }
    }

    /**
     * Switch to the given channel.
     *
     * @param newChannelId channel id of target channel.
     */
	public void switchChannel(String newChannelId) {
        // canOp is cleared up front. Each refusing branch sets it back; the branches that call
        // require or pause leave it cleared.
        state.canOp = false;
        DBLog.d(TAG, "try to switch to channel = " + newChannelId);
        MobclickAgent.onEvent(context, "SwitchChannel", newChannelId);

        if (cm.isValidChannelId(newChannelId)) {
            // With no network and a logged-in user, only channel "-3" is accepted; any other
            // target pauses and shows warning 13 pointing at "-3".
            if (state.isOffline) {
                if (!NetworkHelper.isNetworkAvailable(context)) { // network not available
                    if (Token.isLogin(rm)) { // if user login
                        if (!newChannelId.equalsIgnoreCase("-3")) {
                            pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
                            showWarning(13, "-3");
                        } else {
                            state.canOp = true;
                            updateState();
                        }
                    } else { // not login
                        DBLog.d(TAG, "not login");
                        pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
                        // A user who is not logged in gets warning 4 unless the current channel is
                        // "-3". In that case the state moves to the requested channel and goes
                        // online so the next play attempt can fetch it.
                        if (state.channel == null || !state.channelId.equalsIgnoreCase("-3")) {
                            showWarning(4, "");
                        } else {
                            Utils.showToastLonger(context, R.string.online_error_no_network); // only be called from offline to channel=-3
                            state.channelId = newChannelId;
                            state.channel = cm.getChannel(newChannelId);
                            switchOnline();
                            updateState();
                        }
                    }
                } else if (NetworkHelper.isActiveNetworkMobile(context) &&
                        !fmsp.getBoolean("offline_switch_channel", false)) { // network available, but mobile
                    showWarning(13, newChannelId);
                    state.canOp = true;
                } else { // network available, directly switch channel
                    switchOnline();
                    DBLog.d(TAG, "offline switch to online " + newChannelId);
                    playlist.require(state.song, getCurrentSongPlayTime(), "n", newChannelId, true);
                }

            } else if (!newChannelId.equals(state.channelId)) { // switch to another channel
                    DBLog.d(TAG, "switch to online from=" + state.channelId + ", to=" + newChannelId);
                    playlist.require(state.song, getCurrentSongPlayTime(), "n", newChannelId, true);
            } else {
                state.canOp = true;
            }
        } else {
            state.canOp = true;
        }
	}

    /**
     * Clears errorState and stops the song task manager first. offline() and the checks below then
     * set the errorState that PlayTask later inspects.
     */
    public void tryPlayOffline() {
        DBLog.d(TAG, "tryPlayOffline ****");
        state.errorState = 0;
        rm.getSongTaskManager().stop();

        if (playlist.isOffline()) { // if offline, resume
            resumeAnyway();
        } else {
            // Offline play needs a login and a non-empty song cache; otherwise it pauses and shows
            // warning 4.
            if (!Token.isLogin(rm) || rm.getSongManager().isCacheEmpty()) {
                pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
                showWarning(4, "");
                updateState();
            } else if (switchOffline()) { // switch offline successed
                DBLog.v(TAG, "switch radio offline successful");
                updateState();
            } else {
                DBLog.v(TAG, "cannot switch offline");
                pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
                // If offline() left errorState at 0 it becomes 18 and, with no song loaded,
                // warning 3 is shown. If offline() set 11 or 19, warning 18 is shown instead. A
                // loaded song suppresses both warnings.
                if (state.errorState == 0) {
                    state.errorState = 18;
                }
                if (state.song == null) {
                    if (state.errorState == 18) {
                        showWarning(3, "");
                    } else {
                        showWarning(18, "");
                    }
                }
                updateState();
            }
        }
    }

    /**
     * Switch offline.
     * @return true: success; false: fail
     */
    public boolean switchOffline() {
        boolean ret = false;
        DBLog.d(TAG, "switchOffline...");
        DBLog.d(TAG,
                "state canOp=" + state.canOp +
                ", isOffline=" + state.isOffline +
                ", offline list empty=" + offlineList.empty()
                );
        // With no song loaded (for example on the first play), the switch is allowed even when
        // canOp is false.
        boolean justStarted = false;
        if (state.song == null) {
            justStarted = true;
        }

        if (state.canOp || justStarted) {
            ret = offline();
            if (ret) {
                DBLog.d(TAG, "switchOffline success");
                Utils.showToast(context, R.string.offline_start);

                updateState();
                // A paused player is resumed whatever paused it, because the offline list can play
                // without network.
                if (state.isPaused) {
                    resumeAnyway();
                }

                // With no song yet, playback starts with a fast fade-in; otherwise the current
                // song fades out.
                if (justStarted) {
                    player.fastFadePlay();
                } else {
                    player.fadeOut();
                }
            }
        }

        return ret;
    }

    /**
     * Offline.
     * @return true if the offline playlist was switched to.
     */
    private boolean offline() {
        boolean ret = false;
        if (!Token.isLogin(rm)) {
            return ret;
        }

        // An offline_switch preference of 1 blocks offline play, sets errorState 19 and shows a
        // toast. PlayTask re-checks this preference when errorState is 19.
        int offline_switch = fmsp.getInt("offline_switch", 0);
        if (offline_switch == 1) {
            state.errorState = 19;
            Utils.showToastLonger(context, R.string.error_no_network_no_offline);
            return ret;
        }

        boolean isempty = offlineList.empty();
		// The switch only happens when not already offline and the offline list has songs. The
		// online list is reset and the channel becomes "-3". An empty list sets errorState 11
		// instead.
		if (!state.isOffline && offline_switch != 1 && !isempty) {
            playlist = offlineList;
            state.isOffline = true;
            onlineList.reset();

            state.canOp = true;
            state.channelId = "-3";
            ret = true;
		} else if (isempty) {
            state.errorState = 11;
        }

        return ret;
    }

    /**
     * Switch online.
     */
    public void switchOnline() {
        // The playlist and flags only change when currently offline, but the
        // offline_switch_channel preference is cleared on every call, so the mobile-data
        // confirmation is needed again next time.
        DBLog.d(TAG, "switchOnline");
        if (state.isOffline) {
            state.isOffline = false;
            state.canOp = false;
            playlist = onlineList;
            state.errorState = 0;
        }
        fmsp.putBoolean("offline_switch_channel", false);
    }

    public void checkAndSync() {
        // Sync method 1 syncs on any network and 0 syncs only on Wi-Fi. Any other value, or no
        // qualifying network, stops the song task manager.
        int syncMethod = fmsp.getInt("offline_sync_method", 0);
        if ((syncMethod == 1 && NetworkHelper.isNetworkAvailable(context)) ||
                (NetworkHelper.isActiveNetWorkWifi(context) && syncMethod == 0)) {
            rm.getSongTaskManager().start();
        } else {
            rm.getSongTaskManager().stop();
        }
    }

    /**
     * Update state of activities via broadcast.
     */
	public void updateState() {
        // UpdateStateTask runs on a new thread, so the broadcast and notification happen after
        // this call returns.
        Thread thread = new Thread(new UpdateStateTask());
        thread.start();
	}

    public void logout() {
    	// After the token is cleared, a private current channel is left for the default channel,
    	// since only public channels play without login.
    	Token.clean(rm);
    	if (!state.channel.isPublic()) {
    		switchChannel(cm.getDefaultChannel().channel_id);
    	}
    }

	/**
	 * Recomputes the derived fields (login, token, offline flag, song presence, position, like
	 * flag, channel object) from the live sources before each broadcast.
	 */
	class UpdateStateTask implements Runnable {

		public void run() {
            if (state != null) {
                Token token = Token.get(rm);
                state.isLogin = token != null;
				state.token = token;
				state.isOffline = playlist.isOffline();
				state.hasSong = state.song == null ? false : true;
				state.playPosition = getCurrentSongPlayTime();
				if (state.hasSong) {
					state.isLike = state.song.like;
				}
				// The Channel object is looked up again when it is missing or when channelId
				// changed without it, as in hate() or offline().
				if (state.channel == null || !state.channelId.equals(state.channel.channel_id)) {
					state.channel = cm.getChannel(state.channelId);
				}
				RadioService.sendState(context, state);

				// A stopped radio removes its notification; otherwise the notification is rebuilt
				// from the fresh state.
				if (state.isStoped) {
				    cancelNotification();
				} else {
				    sendNotification();
				}
            }
		}
	}

	class SkipThread implements Runnable {

		public void run() {
            if (state != null && player != null) {
                state.canOp = false;
                // Skipping is possible offline or with any network; otherwise it pauses with the
                // error source and shows a toast.
                if (playlist.isOffline() || NetworkHelper.isNetworkAvailable(context)) {
                    player.stop();
                    // "s" asks the playlist for a skip, using the current song and its play time.
                    playlist.require(state.song, getCurrentSongPlayTime(), "s", state.channelId);
                } else {
                    pause(Radio.PAUSE_RESUME_SOURCE_ERROR);
                    Utils.showToast(context, R.string.online_error_no_network);
                }
            }
		}
	}

	/**
	 * Chooses between three paths: resume a normally paused song, recover from a recorded
	 * errorState, or take the next song from the playlist.
	 */
	class PlayTask implements Runnable {
		private String channelId;

        PlayTask(String channelId) {
            this.channelId = channelId;
        }

		public void run() {
            if (state != null) {
                if (channelId == null) {
                    channelId = state.channelId;
                }

                DBLog.d(TAG, "play");
                // Sync tasks are started or stopped on every play according to the
                // offline_sync_method preference.
                checkAndSync();
                state.isStoped = false;

                if (state.isPaused && state.song != null && state.errorState == 0) {
                    // If the network changed to mobile during the pause, warning 3 is shown
                    // instead of resuming. The netChangeWhenPause flag is cleared either way.
                    if (RadioService.netChangeWhenPause && NetworkHelper.isActiveNetworkMobile(context)) {
                        showWarning(3, "");
                    } else {
                        resume(pauseFrom);
                        updateState();
                    }
                    RadioService.netChangeWhenPause = false;
                } else if (state.isPaused && state.errorState != 0) {
                    // Error 11 and error 18 on a non-mobile network retry offline play, and error
                    // 18 on mobile shows warning 3. Error 19 retries only once the offline_switch
                    // preference is back to 0. Other codes do nothing.
                    switch (state.errorState) {
                        case 11:
                            tryPlayOffline();
                            break;
                        case 18:
                            if (NetworkHelper.isActiveNetworkMobile(context)) {
                                showWarning(3, "");
                            } else {
                                tryPlayOffline();
                            }
                            break;
                        case 19:
                            int offline_switch = fmsp.getInt("offline_switch", 0);
                            if (offline_switch == 0) {
                                state.errorState = 0;
                                resume(pauseFrom);
                                tryPlayOffline();
                            } else {
                                Utils.showToastLonger(context, R.string.error_no_network_no_offline);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    state.errorState = 0;
                    // The requested channel is adopted here, before fetching, so getNextSong and
                    // any require below use it.
                    if (channelId != null && !channelId.equals(state.channelId)) {
                        DBLog.d(TAG, "success switch to channel = " + channelId);
                        state.channelId = channelId;
                        state.channel = cm.getChannel(state.channelId);
                    }
                    state.isPaused = false;
                    state.isResumed = false;
                    state.song = playlist.getNextSong();
                    
                    DBLog.d(TAG, "next song");
                    // An empty online list triggers a new-list request with canOp cleared. An
                    // empty offline list shows a toast and a state update.
                    if (state.song == null) {
                        if (state.isOffline) {
                            Utils.showToast(context, R.string.no_heart_song);
                            updateState();
                        } else {
                            state.canOp = false;
                            DBLog.d(TAG, "empty require new list");
                            playlist.require(state.song, getCurrentSongPlayTime(), "n", state.channelId);
                        }
                    } else {
                        DBLog.d(TAG, "next song: " + state.song.title);
                        
                        if (android.os.Build.VERSION.SDK_INT > 7) { 
                            // Request audio focus for playback
                            int result = audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)audiofcListener,
                                    // Use the music stream.
                                    AudioManager.STREAM_MUSIC,
                                    // Request permanent focus.
                                    AudioManager.AUDIOFOCUS_GAIN);
                            
                            // Without focus the task returns with state.song already replaced but
                            // not played.
                            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                return;
                            }
                            DBLog.d(TAG, "Audiofocus granted in play()");
                        }

                        state.isLike = state.song.like;
                        player.play(state.song);
                        updateState();                           
                    }
                }

            }
		}
	}

	/**
	 * Code 0 is ignored. Any other code clears errorState, opens the Warning activity with the
	 * code and target channel, and broadcasts the new state.
	 */
	protected void showWarning(int warning_code, String to_channel) {
        if (warning_code != 0) {
            state.errorState = 0;
            Intent intent = new Intent(context, Warning.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("code", warning_code);
            intent.putExtra("to_channel", to_channel);
            context.startActivity(intent);
            updateState();
		}
	}

    /**
     * Cleared by destroy(); sendNotification posts nothing while it is false.
     */
    private Boolean isServiceRunning = true;
    
    private void sendNotification() {
        sendNotification(null);
    }

    /**
     * Needs a channel and a song. The cover is taken from the argument, then the image loader's
     * memory cache, then its disk cache, and falls back to the default cover drawable. A bitmap
     * found here is reused for the expanded view.
     */
    private void sendNotification(Bitmap cached) {
        if (state != null && state.channel != null && state.song != null && isServiceRunning) {
            long when = System.currentTimeMillis();
            CharSequence tickerText = context.getString(R.string.song_info, state.song.title,
                state.song.artist);

            Intent notificationIntent = new Intent(context, RadioActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = null;
            
            String notificationTitle = context.getString(R.string.app_name) + " -  " + state.channel.name;
            
            if (state.isOffline) {
                notificationTitle += context.getString(R.string.offline_status);
            }
            
      
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.statusbar);
            contentView.setTextViewText(R.id.trackname, tickerText);
            contentView.setTextViewText(R.id.artistalbum, notificationTitle);
            
            // Button intents and cover art are only set on the compact view at SDK 11 and above.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                // The like button sends the opposite of the current like state, so a tap toggles
                // it.
                if (state.isLike) {
                    contentView.setImageViewResource(R.id.like, R.drawable.like_checked);
                    contentView.setOnClickPendingIntent(R.id.like, PendingIntentUtils.likeIntent(context, false));
                } else {
                    contentView.setImageViewResource(R.id.like, R.drawable.like_enabled);
                    contentView.setOnClickPendingIntent(R.id.like, PendingIntentUtils.likeIntent(context, true));
                }

                contentView.setOnClickPendingIntent(R.id.skip, PendingIntentUtils.skipIntent(context));
                contentView.setOnClickPendingIntent(R.id.trash, PendingIntentUtils.hateIntent(context));

                contentView.setOnClickPendingIntent(R.id.veto, PendingIntentUtils.quitIntent(context));

                if (cached != null) {
                    contentView.setImageViewBitmap(R.id.albumart, cached);
                } else {
                    // the loaded cover is reused for the expanded view below
                    cached = com.nostra13.universalimageloader.core
                                .ImageLoader.getInstance()
                                .getMemoryCache().get(state.song.pictureUrl(2));
                    // The disk snapshot is decoded from stream 0 and closed right after decoding.
                    if (cached == null) {
                        DiskLruCache.Snapshot snapshot =
                                com.nostra13.universalimageloader.core
                                    .ImageLoader.getInstance()
                                    .getDiscCache().get(state.song.pictureUrl(2));
                        if (snapshot != null) {
                            cached = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                            snapshot.close();
                        }
                    }

                    if (cached != null) {
                        contentView.setImageViewBitmap(R.id.albumart, cached);
                    } else {
                        contentView.setImageViewResource(R.id.albumart, R.drawable.cover);
                    }
                }
            }

            notificationBuilder = new NotificationCompat.Builder(context)
                    .setWhen(when)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.title_icon)
                    .setContent(contentView)
                    .setContentTitle(notificationTitle)
                    .setContentText(context.getString(R.string.song_info, state.song.title,
                        state.song.artist))
                    .setContentIntent(contentIntent);
            
            Notification notification = notificationBuilder.build();

            // While playing, the notification cannot be dismissed by the user.
            if (!state.isStoped) {
                notification.flags = Notification.FLAG_NO_CLEAR;
            }
            
            // The expanded layout is built only at SDK 16 and above and assigned to
            // bigContentView.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                RemoteViews expandedContentView = new RemoteViews(context.getPackageName(),
                        R.layout.statusbar_expanded);
                expandedContentView.setTextViewText(R.id.trackname, state.song.title);
                expandedContentView.setTextViewText(R.id.artist, state.song.artist);
                expandedContentView.setTextViewText(R.id.album, notificationTitle);

                if (state.isLike) {
                    expandedContentView.setImageViewResource(R.id.like, R.drawable.like_checked);
                    expandedContentView.setOnClickPendingIntent(R.id.like, PendingIntentUtils.likeIntent(context, false));
                } else {
                    expandedContentView.setImageViewResource(R.id.like, R.drawable.like_enabled);
                    expandedContentView.setOnClickPendingIntent(R.id.like, PendingIntentUtils.likeIntent(context, true));
                }
                expandedContentView.setOnClickPendingIntent(R.id.skip, PendingIntentUtils.skipIntent(context));
                expandedContentView.setOnClickPendingIntent(R.id.trash, PendingIntentUtils.hateIntent(context));

                expandedContentView.setOnClickPendingIntent(R.id.veto, PendingIntentUtils.quitIntent(context));

                // While paused, the visible control sends the resume intent; while playing, the
                // visible control sends the pause intent.
                if (state.isPaused) {
                    expandedContentView.setViewVisibility(R.id.resume, View.GONE);
                    expandedContentView.setViewVisibility(R.id.pause, View.VISIBLE);
                    expandedContentView.setOnClickPendingIntent(R.id.pause, PendingIntentUtils.resumeIntent(context));
                } else {
                    expandedContentView.setViewVisibility(R.id.pause, View.GONE);
                    expandedContentView.setViewVisibility(R.id.resume, View.VISIBLE);
                    expandedContentView.setOnClickPendingIntent(R.id.resume, PendingIntentUtils.pauseIntent(context));
                }

                Bitmap cover = cached;
                if (cached != null) {
                    cover = cached;
                    expandedContentView.setImageViewBitmap(R.id.albumart, cover);
                } else {
                    cover = com.nostra13.universalimageloader.core
                                .ImageLoader.getInstance()
                                .getMemoryCache().get(state.song.pictureUrl(2));
                    if (cover == null) {
                       DiskLruCache.Snapshot snapshot =
                               com.nostra13.universalimageloader.core
                                   .ImageLoader.getInstance()
                                   .getDiscCache().get(state.song.pictureUrl(2));
                       if (snapshot != null) {
                           cover = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                           snapshot.close();
                       }
                   }

                    if (cover != null) {
                       expandedContentView.setImageViewBitmap(R.id.albumart, cover);
                    } else {
                       expandedContentView.setImageViewResource(R.id.albumart, R.drawable.cover);
                    }
                }

                notification.bigContentView = expandedContentView;
            }

            // Id 1 is shared with cancelNotification, so each call replaces the previous
            // notification.
            notificationManager.notify(1, notification);
        }
	}

    protected void cancelNotification() {
        notificationManager.cancel(1);
    }

	private String getShareSongHref(String channelId, String songId, String ssid) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("http://");
        sBuilder.append("douban.fm");

        if (ssid != null && !ssid.equals("")) {
            sBuilder.append("/?start=");
            sBuilder.append(songId);
            sBuilder.append("g");
            sBuilder.append(ssid);
            sBuilder.append("g");
            sBuilder.append(channelId);
            sBuilder.append("&cid=");
            sBuilder.append(channelId);
        }

        return sBuilder.toString();
	}

    /**
     * Share bookkeeping: shareTask counts outstanding requests, success accumulates failure codes,
     * and resId holds a message resource. All three are read when the count reaches zero.
     */
    private int shareTask = 0;
    private int success = 0;
    private int resId = 0;
    private static final int UPDATE_SHARE_TASK = 1000;
    /**
     * Created with the default constructor, so it runs on the looper of the thread that built this
     * Radio and serializes count updates there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SHARE_TASK:
                    updateShareState(msg.arg1);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * One lazily created response handler per share source 0 to 3, reused by later shares.
     */
    private AsyncHttpResponseHandler shareHandlers[] = new AsyncHttpResponseHandler[4];

    /**
     * Counters are only reset when no share is outstanding, so concurrent shares to several
     * sources report together once all have finished.
     */
    public synchronized void shareTo(final int source, final String message, RadioState rs) {
        if (rs != null && rs.song != null) {

            String songId = rs.song.song_id;
            String shareHref = getShareSongHref(rs.channelId, songId, rs.song.ssid);

            // reset counters once all previous share tasks are done
            if (shareTask <= 0) {
                shareTask = 0;
                success = 0;
                resId = 0;
            }

            Api api = FmApp.getRadioManager(context).getApi();
            Token loginToken = Token.get(rm);
            ShareToken shareToken = ShareMgr.getInstance(context).getAccessToken(source);
            boolean canShare = false;

            // Source 0 needs a login token; sources 1 to 3 need an available share token from
            // ShareMgr. Any other source never shares.
            switch (source) {
                case 0:
                    canShare = loginToken != null;
                    break;
                case 1:
                case 2:
                case 3:
                    canShare = shareToken.isAvailable();
                    break;
            }

            if (canShare) {
                makeShareHandler(source);
                // Incremented before the call. A thrown exception still sends an update, so the
                // count goes back down.
                shareTask++;
                try {
                    api.shareTo(context, rs, message, shareHref, source, shareHandlers[source]);
                } catch (Exception e) {
                    e.printStackTrace();
                    success += ShareActivity.SHARE_FAIL_CODES[source];
                    sendUpdateShare(success);
                }
            }
        }
    }

    private void makeShareHandler(final int source) {
        // Sources outside 0 to 3 get no handler.
        if (source < 0 || source > 3) return;

        if (shareHandlers[source] == null) {
            shareHandlers[source] = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    DBLog.d("share", "success:" + data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        // Source 1 checks error_code and, on one specific value, records the
                        // token-expired message, removes the stored token and adds 2. Source 0
                        // adds its failure code when "r" is non-zero. Other sources count as
                        // success. A JSON parse error adds the source's failure code.
                        switch (source) {
                            case 1: {
                                String error_code = obj.optString("error_code");
                                if (error_code.equals("21315")) {
                                    resId = R.string.sina_token_expired;
                                    ShareMgr.getInstance(context).removeSinaAccessToken();
                                    success += 2;
                                }
                                break;
                            }
                            case 0:
                                int success_code = obj.optInt("r");
                                if (success_code != 0) {
                                    success += ShareActivity.SHARE_FAIL_CODES[source];
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        success += ShareActivity.SHARE_FAIL_CODES[source];
                    }

                    sendUpdateShare(success);
                    super.onSuccess(data);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    success += ShareActivity.SHARE_FAIL_CODES[source];
                    sendUpdateShare(success);
                    super.onFailure(error, content);
                }
            };
        }
    }

   /**
    * Sends the running total through the handler so that updateShareState runs on the handler's
    * thread.
    */
   private void sendUpdateShare(int success) {
       Message msg = Message.obtain();
       msg.what = UPDATE_SHARE_TASK;
       msg.arg1 = success;
       handler.sendMessage(msg);
    }

   /**
    * Decrements the outstanding count. When it reaches zero (clamped at 0), the accumulated code
    * and message resource go to RadioService.sendShareDone.
    */
   private synchronized void updateShareState(int success) {
       shareTask--;

       if (shareTask <= 0) {
           shareTask = 0;
           RadioService.sendShareDone(context, success, resId);
       }
   }

   /**
    * The play position comes from FmApp rather than the Player, and is used for every require and
    * for state.playPosition.
    */
   public int getCurrentSongPlayTime() {
        return fmApp.getSongTime();
   }
}
