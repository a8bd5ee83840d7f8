/*
 * Plays a short clip from a URL on one shared MediaPlayer and reports over FMBus how the clip
 * ends, pausing the main playback service before each new clip. getInstance lazily builds the
 * single instance, whose constructor registers it on the bus and creates the player. play resets
 * the player and prepares it asynchronously, onPrepared starts the audio, and onCompletion or
 * onError post a complete or error event. isPrepared gates stopping and the duration and position
 * queries. Bus events for main-player start or metadata change stop the clip and post a stop
 * event.
 */
package com.talderex.radio.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.io.IOException;

public class SongPartPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Both the instance and the player are static, so every caller shares one clip player and one
     * MediaPlayer.
     */
    private static SongPartPlayer songPartPlayer = null;
    private static MediaPlayer mediaPlayer = null;
    private boolean isPrepare;
    private boolean isPrepared;
    private String playingUrl;

    private SongPartPlayer() {
        FMBus.getInstance().register(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check keeps two threads from each building an instance and registering twice on
     * the bus.
     */
    public static SongPartPlayer getInstance() {
        if (songPartPlayer == null) {
            synchronized (SongPartPlayer.class) {
                if (songPartPlayer == null) {
                    songPartPlayer = new SongPartPlayer();
                }
            }
        }
        return songPartPlayer;
    }

    /**
     * 根据URL来播放
     */
    public void play(String url) {
        try {
            // A clip is left alone only while it is actually playing the same URL; a paused,
            // prepared or finished player is reset and the URL is prepared again.
            if (mediaPlayer.isPlaying()) {
                if (TextUtils.equals(url, playingUrl)) {
                    // 如果url相同, 直接return
                    return;
                } else {
                    mediaPlayer.stop();
                }
            }

            //暂停主播放器
            pauseMainPlayer();

            // Cleared before reset so the position and duration getters return 0 until onPrepared
            // fires for the new source.
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            isPrepare = true;
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            playingUrl = url;
        } catch (IOException e) {
            e.printStackTrace();
            // Posted, not called, so the events come after the caller marks this URL as playing.
            new Handler(Looper.getMainLooper()).post(() -> {
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                onCompletion(mediaPlayer);
            });
        }
    }

    private void pauseMainPlayer() {
        ServiceUtils.pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        isPrepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        /**
         * 播放完成后, 发送消息
         */
        isPrepare = false;
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PART_PLAY_COMPLETE));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepare = false;
        /**
         * 播放发生错误, 发送消息
         */
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PART_PLAY_ERROR));
        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion, and listeners see an error event followed by a complete event, the same
        // pair the IOException path in play posts.
        return false;
    }

    public void stopPlayer() {
        // stop is issued only after onPrepared has run; reset below returns the player to its idle
        // state from any state.
        if (isPrepared) {
            mediaPlayer.stop();
        }
        isPrepare = false;
        isPrepared = false;
        mediaPlayer.reset();
    }

    /**
     * 停止播放, 并发送消息
     */
    public void stopPlayerAndSendEvent() {
        stopPlayer();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PART_PLAY_STOP));
    }

    /**
     * Receives events through the bus registration made in the constructor; every id other than
     * the two below is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_META_CHANGE:
                stopPlayerAndSendEvent();
                break;
        }
    }

    /**
     * Returns milliseconds from MediaPlayer, or 0 before preparation completes or after a stop.
     */
    public int getTotalDuration() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }
    public int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }
}
