/*
 * Plays songs through one MediaPlayer held in a static field, shared by every Player instance, and
 * tracks its own STOP, PREPARE, PLAY and PAUSE state around it. play stops and resets, loads a URL
 * or an offline slice of the song store's file, and prepares asynchronously; onPrepared starts
 * playback and informs the Radio, and onCompletion or a finished fade moves the Radio on. Two
 * timers run beside it: one reports playback position to the app every 500 ms, the other skips an
 * online song whose download percent stalls. Buffer updates go to the RadioReceiveListener, and a
 * Handler steps the volume down for fade-outs.
 */
package fm.douban.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.talderex.radio.R;

import fm.douban.FmApp;
import com.talderex.radio.model.OfflineSong;
import fm.douban.model.Song;
import fm.douban.model.SongStore;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.NetworkHelper;
import com.talderex.radio.util.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final static String TAG = "Player";

    /** 超时时间 */
    private static final int TIME_OUT = 20;
    public static final int ERROR_ILLEGAL_STATE = 1001;
    public static final int ERROR_IO = 1002;
    
    private Context context;
    private FmApp fmApp;
    /**
     * Static, so it outlives a single Player; reset creates it only when null and destroy nulls
     * it, so its listeners stay bound to the instance that created it.
     */
    static private MediaPlayer mplayer;

    private static final int MSG_FADE_OUT = 200;
    private static final int MSG_FADE_OUT_DONE = 201;

    private static final int MAX_BUFFER_COUNT = 20;
    private static final int MAX_ERROR_COUNT = 5;
    /**
     * Also static; counts errors handled by the retry path, and stop or a completed song clears
     * it.
     */
    static private int errorCount = 0;
    /**
     * True while a fade runs; onCompletion checks it so that the fade, not normal completion,
     * starts the next song.
     */
    private boolean isFading = false;
    
    //record download percent
    private int downloadPercent;
    /**
     * Empty means no online song is loading; the download check ignores that case, so offline
     * songs, which never set it, are never checked.
     */
    private String currentSongUrl = "";
    private Timer checkSpeedTimer = new Timer();
    private Timer sendPlayPositionTimer = new Timer();

    // need to know player status
    private State state;

    // need to know player volume
    private float volume;

    // need to notify radio
    private Radio radio;

    public Player(Context context, Radio radio, SongStore store, RadioReceiveListener listener) {
        this.context = context;
        this.radio = radio;
        this.radioReceiveListener = listener;
        this.store = store;
        this.reset();
        fmApp = (FmApp)context.getApplicationContext();
        // Both timers start at construction and run on their own threads until destroy cancels
        // them: the speed check every 3 s after 1 s, the position report every 500 ms after 200
        // ms.
        checkSpeedTimer.schedule(new CheckDownloadSpeedTask(), 1000, 3000);
        sendPlayPositionTimer.schedule(new SendPlayPostonTask(), 200, 500);
    }

    // ---------------------------------------------------------------
    // player control:
    // ---------------------------------------------------------------

    private void reset() {
        DBLog.d(TAG, "reset");
        if (mplayer == null) {
            mplayer = new MediaPlayer();
            mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mplayer.setOnCompletionListener(this);
            mplayer.setOnPreparedListener(this);
            mplayer.setOnErrorListener(this);
            mplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    // Any value over 90 on that release counts as 100, which also ends the stall
                    // check, since it ignores songs already at 100.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && percent > 90) {
                        //2.2 version will be 92% immediately when play the beginning
                        percent = 100;
                    }
                    downloadPercent = percent;
                    // The listener hears about buffering only while playing, not while preparing
                    // or paused.
                    if (mediaPlayer != null && state == State.PLAY){
                        radioReceiveListener.receive(percent, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), currentSongUrl);
                        DBLog.d(TAG, "buffer update:" + percent);
                        DBLog.d(TAG, "position:"+mediaPlayer.getCurrentPosition());
                        DBLog.d(TAG, "total:"+mediaPlayer.getDuration());
                    }
                }
            });
        }
        // Resetting returns the shared player to idle so the next setDataSource is allowed; the
        // recorded state becomes STOP and the recorded volume 1.0.
        mplayer.reset();
        this.state = State.STOP;
        this.volume = 1.0F;
    }

    public void play(Song song) {
        DBLog.d(TAG, "play");
        if (mplayer == null) return;
        if (song == null) return;

        // always stop first
        this.stop();

        // The stop above resets the shared MediaPlayer to idle, which setDataSource requires, and
        // clears the URL, percent and error count of the previous song.
        try {
            // Each song starts at full volume, undoing any fade left from the one before.
            this.setVolume(1.0F);
            DBLog.d(TAG, song.song_id + "\t" + song.artist + "\t" + song.title + "\t" + song.like);
            DBLog.d(TAG, song.url);
            if (!song.isOffline()) {
                DBLog.d(TAG, "online: url=" + song.url);
                currentSongUrl = song.url;
                mplayer.setDataSource(song.url);
            }
            else {
                OfflineSong os = (OfflineSong)song;
                DBLog.d(TAG, "offline: start=" + os.start + ", end=" +os.end);
                DBLog.d(TAG, "offline: offset=" + os.offset() + ", len=" +os.length());
                // An offline song is a byte range inside the song store's file, played from its
                // descriptor at the song's offset and length; currentSongUrl stays empty for it.
                mplayer.setDataSource(this.store.getFD(), os.offset(), os.length());
            }
            DBLog.d(TAG, "prepareAsync in play");
            if(mplayer!= null) {
                mplayer.prepareAsync(); // prepare async to not block main thread
                this.state = State.PREPARE;
                // The Radio's canOp flag stays false from here until onPrepared sets it true, and
                // updateState publishes the change.
                this.radio.state.canOp = false;
                this.radio.updateState();
            }
        }
        catch (IOException ie) {
            // ERROR_IO is not among onError's ignored codes, so it takes the WAP or retry path;
            // ERROR_ILLEGAL_STATE is one of the ignored codes.
            ie.printStackTrace();
            this.onError(mplayer, ERROR_IO, 0);
        }
        catch (IllegalStateException e) {
            this.onError(mplayer, ERROR_ILLEGAL_STATE, 0);
        }
    }

    public void pause() {
        // Needs both the recorded PLAY state and the MediaPlayer really playing; otherwise nothing
        // happens.
        if (this.state == State.PLAY && this.isPlaying()) {
            try {
                mplayer.pause();
                this.state = State.PAUSE;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                this.onError(mplayer, ERROR_ILLEGAL_STATE, 0);
            }
        }
    }

    public void resume() {
        // Only a state set by pause can resume; any other state is left alone.
        if (this.state==State.PAUSE) {
            try {
                mplayer.start();
                this.state = State.PLAY;
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                this.onError(mplayer, ERROR_ILLEGAL_STATE, 0);
            }
        }
    }

    public void stop() {
        currentSongUrl = "";
        downloadPercent = 0;
        errorCount = 0;
        DBLog.d(TAG, "stop:downloadPercent:"+downloadPercent);
        if (mplayer == null) {
            this.reset();
        }
        try {
            // MediaPlayer.stop is called only from PLAY; every path then resets, leaving the
            // player idle and the state STOP.
            if (this.state == State.PLAY) {
                DBLog.d(TAG, "stop:state=play");
                mplayer.stop();
                this.reset();
            }
            else {
                DBLog.d(TAG, "stop:state not play");
                this.reset();
            }
        }
        catch (IllegalStateException e) {
            this.onError(mplayer, ERROR_ILLEGAL_STATE, 0);
        }
    }

    public void destroy() {
        // Pending fade messages are dropped first so none fires against the released player.
        handler.removeMessages(MSG_FADE_OUT);
        handler.removeMessages(MSG_FADE_OUT_DONE);
        isFading = false;
        try {
            mplayer.reset();
            mplayer.release();
            // Nulling the static field lets a later reset build a fresh MediaPlayer.
            mplayer = null;
            checkSpeedTimer.cancel();
            sendPlayPositionTimer.cancel();
            checkSpeedTimer = null;
            sendPlayPositionTimer = null;
            DBLog.d(TAG, "detroy player");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getVolume() {
        return this.volume;
    }

    public void setVolume(float v) {
        if (mplayer == null) {
            this.reset();
        }
        DBLog.d(TAG, "setVolume");
        try {
            // The same value goes to left and right channels; the recorded volume changes only if
            // the call succeeds.
            mplayer.setVolume(v, v);
            this.volume = v;
        }
        catch (IllegalStateException e) {
            this.onError(mplayer, ERROR_ILLEGAL_STATE, 0);
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (mplayer != null) {
            try {
                // An IllegalStateException here is treated as not playing.
                playing = mplayer.isPlaying();
            }
            catch (IllegalStateException e) { }
        }
        return playing;
    }

    public int duration() {
        int result = 0;
        if (mplayer != null) {
            try {
                // Returns 0 unless actually playing, even when paused.
                if (this.isPlaying()) {
                    result = mplayer.getDuration();
                }
            }
            catch (IllegalStateException e) { }
        }
        return result;
    }

    private int position() {
        int result = 0;
        if (mplayer != null) {
            try {
                // Position is read while playing or paused; in STOP or PREPARE it reports 0.
                if (this.isPlaying() || this.state==State.PAUSE) {
                    result = mplayer.getCurrentPosition();
                }
            }
            catch (IllegalStateException e) { }
        }
        return result;
    }

    // ---------------------------------------------------------------
    // override procs:
    // ---------------------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DBLog.d(TAG, "onPrepared");
        // A prepare that completes after the state left PREPARE, for example after stop, does not
        // start playback.
        if (this.state == State.PREPARE) {
            try {
                //send playing signal.
                mediaPlayer.start();
                this.state = State.PLAY;
                this.radio.state.canOp = true;
                // The duration, in milliseconds, is handed to the Radio before sync and
                // updateState.
                this.radio.state.playDuration = mediaPlayer.getDuration();
                this.radio.sync();
                this.radio.updateState();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                this.onError(mediaPlayer, Player.ERROR_ILLEGAL_STATE, 0);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        DBLog.d(TAG, "onCompletion");
        //play done, clear error count
        errorCount = 0;
        //如果正在快速淡出
        if (isFading) {
            //把淡出事件删掉
            handler.removeMessages(MSG_FADE_OUT);
            // During a fade the pending step is dropped and the done message posted, so the
            // Handler starts the next song and clears isFading.
            Message msg = handler.obtainMessage(MSG_FADE_OUT_DONE);
            handler.sendMessage(msg);
        }
        else {
            // Normal end: reset the player, then ask the Radio for the next song.
            this.stop();
            this.radio.playNextSong();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DBLog.d(TAG, "onError what : "+what+" extra: " +extra);
        // Server-died, unknown and illegal-state errors are only logged; returning true below
        // marks every error handled, so MediaPlayer does not also call onCompletion.
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        case Player.ERROR_ILLEGAL_STATE:
            break;
        default:
            // Code -38 is passed over in the same way as the cases above.
            if (what == -38) {
                break;
            }
            else if (NetworkHelper.isUsingWap(this.context)) {
                radio.pause(3);
                //还原状态
                radio.updateState();
                radio.showWarning(Player.TIME_OUT, null);
            }
            else {
                // Otherwise each error retries through radio.play until five accumulate: errors
                // one to four retry, the fifth shows a time-out toast, pauses and resets the
                // count, but only if the player is not playing.
                errorCount++;
                if (errorCount  >= MAX_ERROR_COUNT) {
                    if (!mp.isPlaying()) {
                        Utils.showToast(this.context, R.string.error_time_out);
                        radio.pause(3);
                        radio.updateState();
                        errorCount = 0;
                    }
                }
                else {
                    radio.play();
                }
            }
            break;
        }
        return true;
    }

    // 快速淡出
    private SongStore store;
    /**
     * Runs on the thread that created the Player and serializes fade steps: MSG_FADE_OUT performs
     * one more step, MSG_FADE_OUT_DONE starts the next song through the Radio and ends the fade.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FADE_OUT:
                DBLog.d(TAG, "MSG_FADE_OUT");
                // Clearing queued duplicates first keeps a single step chain running.
                this.removeMessages(MSG_FADE_OUT);
                fadeOut();
                break;
            case MSG_FADE_OUT_DONE:
                DBLog.d(TAG, "MSG_FADE_OUT_DONE");
                this.removeMessages(MSG_FADE_OUT_DONE);
                DBLog.d(TAG, "play next");
                radio.play();
                isFading = false;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Maps the current volume to the next fade step: 1.0 drops to 0.85, any other value drops by
     * 0.2, giving 1.0, 0.85, 0.65, 0.45, 0.25, 0.05.
     */
    private float getInterpolation(float input) {
        return input== 1.0F?0.85F:(input-0.2F);
    }

     public void fadeOut() {
         DBLog.d(TAG, "fadeOut");
         isFading = true;
        //+ 0.05F防止一直淡出不会结束
        if (getVolume() - 0.05F < 0.002F) {
            handler.removeMessages(MSG_FADE_OUT);
            Message msg = handler.obtainMessage(MSG_FADE_OUT_DONE);
            handler.sendMessage(msg);
        }
        else {
            float v = this.getInterpolation(this.getVolume());
            DBLog.d(TAG, "set volume " + v);
            this.setVolume(v);

            Message msg = handler.obtainMessage(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, 180);
        }
    }

     public void fastFadePlay() {
        // Skips the stepped fade: volume drops straight to 0.05 if above it, and the done message
        // goes out at once so the Radio plays next immediately.
        isFading = true;
        //+ 0.05F防止一直淡出不会结束
        if (getVolume() - 0.05F >= 0.002F) {
            this.setVolume(0.05F);
        }
        handler.removeMessages(MSG_FADE_OUT);
        Message msg = handler.obtainMessage(MSG_FADE_OUT_DONE);
        handler.sendMessage(msg);
    }
    
    private RadioReceiveListener radioReceiveListener;

    /**
     * 检测下载进度，长时间没有变化时跳过当前歌曲
     */
    class CheckDownloadSpeedTask extends TimerTask {
        /**
         * Kept between runs: the URL being watched, the last percent seen for it, when that
         * percent was first seen, and whole seconds it has stayed unchanged.
         */
        private String checkUrl = "";
        private int checkPercent = 0;
        private long startTime = 0;
        private int delayTime = 0;
        
        @Override
        public void run() {
            DBLog.d(TAG, "checkDownload downloadPercent:"+downloadPercent + "|currentSongUrl"+currentSongUrl + 
                    "|checkUrl:"+checkUrl + "|delayTime:"+delayTime);
            // Only an online song that is not fully buffered is checked.
            if (downloadPercent != 100 && currentSongUrl!=null && !currentSongUrl.equals("")) {
                if (currentSongUrl.equals(checkUrl)) {// 正在确定网络速度，是否要发送cancel
                    if (checkPercent == downloadPercent) { // 网速有问题
                        long nowTime = System.currentTimeMillis();
                        // Unchanged percent: delay is whole seconds since it last changed.
                        // Example: stuck at 40 since startTime, checks 3 s apart give 3, 6, up to
                        // 21, and 21 > 20 triggers a skip.
                        delayTime = (int)(nowTime - startTime)/1000;
                    }
                    else {
                        startTime = System.currentTimeMillis();
                        delayTime = 0;
                        checkPercent = downloadPercent;
                    }
                    DBLog.d(TAG, "delayTime:"+delayTime);
                    if (delayTime > 20) {
                        // 发送cancel
                        delayTime = 0;
                        // The listener gets -1 for percent, position and total with the URL, then
                        // the Radio skips the song.
                        radioReceiveListener.receive(-1, -1, -1, currentSongUrl);
                        radio.skip();
                    }
                }
                else { // 更新正在checkurl
                    // New URL: watch from percent 0 and the current time, so the first percent
                    // change restarts the clock.
                    checkUrl = currentSongUrl;
                    checkPercent = 0;
                    delayTime = 0;
                    startTime = System.currentTimeMillis();
                }
            }
        }
        
    };
    
    class SendPlayPostonTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread; position() yields 0 when stopped or preparing.
            fmApp.setSongTime(position());
        }
    }
    
    /**
     * Debug text of state and volume; duration and position are added only while a MediaPlayer
     * exists.
     */
    public String info() {
        StringBuilder sb = new StringBuilder("");
        sb.append("==================\n");
        sb.append("state: "   ).append(this.state).append("\n");
        sb.append("volume: "  ).append(this.volume).append("\n");
        if (mplayer != null) {
            sb.append("duration: ").append(this.duration()).append("\n");
            sb.append("position: ").append(this.position()).append("\n");
        }
        sb.append("==================\n");
        return sb.toString();
    }
    
    private enum State {
        STOP, PAUSE, PREPARE, PLAY
    }
    
}
