/*
 * Drives two MediaPlayer instances so that a queued track can be prepared while the current one
 * plays and then chained to it with setNextMediaPlayer. Callers set the service handler, load a
 * track with setDataSource, may queue one with setNextDataSource, and then call start, pause, seek
 * and stop. Prepare, completion, buffering and error callbacks update the prepared and buffered
 * flags and report to the service as numbered handler messages. When the current track completes
 * and a next player exists, that player becomes current. Streamed tracks take a Wi-Fi lock on
 * start, which is dropped on pause or stop. Loading-dialog events go to the app bus from buffering
 * info and from an optional thread that polls the playback position.
 */
package com.talderex.radio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MultiPlayer implements MediaPlayer.OnPreparedListener {

  private static final String TAG = "MultiPlayer";

  /**
   * Created at construction. It is rebuilt when the media server dies, swapped for nextPlayer on
   * completion, and set to null only by release.
   */
  private CompactMediaPlayer currentPlayer = new CompactMediaPlayer();

  /**
   * The queued track; null when nothing is queued or when its data source failed to load.
   */
  private CompactMediaPlayer nextPlayer;

  private boolean isInitialized = false;

  /**
   * Set in onPrepared. Until it is true, start does nothing, duration and position return 0 and
   * seek returns -1. The next* fields track the queued player the same way and are copied over on
   * handoff.
   */
  private boolean isPrepared = false;
  private boolean isNextPrepared = false;

  private boolean isBufferCompleted = false;
  private boolean isNextBufferCompleted = false;

  /**
   * True when the path starts with http, so https counts too; it decides whether the Wi-Fi lock is
   * taken.
   */
  private boolean isStreaming = false;
  private boolean isNextStreaming = false;

  /**
   * Must be set through setHandler before any data source is set, because prepare, completion and
   * failure paths post to it without a null check.
   */
  private Handler handler;

  private final WeakReference<MediaPlaybackService> weakService;
  private final WifiManager.WifiLock wifiLock;

  private PlayingStateListener playingStateListener;

  /**
   * Creates and starts a single polling thread; later calls do nothing while a listener is still
   * referenced.
   */
  private void startListenPlayingState() {
    if (playingStateListener == null) {
      playingStateListener = new PlayingStateListener();
      playingStateListener.start();
    }
  }

  private void stopListenPlayingState() {
    if (playingStateListener != null) {
      playingStateListener = null;
    }
  }

  /**
   * Infers stalls by polling: if the position has not advanced since the previous reading 1.5 s
   * earlier, it asks for the loading dialog, but only while the service reports playing.
   */
  class PlayingStateListener extends Thread {
    private int currentPosition;
    private int lastPosition;
    private boolean stopThread = false;

    /**
     * Built with the no-arg Handler constructor when the thread object is created, so its messages
     * run on the creating thread's looper, not on the polling thread.
     */
    private Handler threadHandler =
            new Handler() {
              @Override
              public void handleMessage(Message msg) {
                switch (msg.what) {
                  case 0:
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_HIDE_LOADING_DIALOG));
                    break;

                  case 1:
                    if (ServiceUtils.isPlaying()) {
                      LogUtils.d(TAG, "PlayingStateListener->send show loading dialog");
                      FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_SHOW_LOADING_DIALOG));
                    } else {
                      FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_HIDE_LOADING_DIALOG));
                    }
                    break;
                }
              }
            };

    public void run() {
      try {
        // Example: readings 1000 then 2500 send 0 (hide), and 2500 then 2500 send 1 (show if
        // playing). The loop ends when currentPlayer becomes null, and any exception ends the
        // thread after it is logged.
        while (currentPlayer != null) {
          if (stopThread) {
            lastPosition = currentPosition = 0;
            return;
          }
          currentPosition = currentPlayer.getCurrentPosition();
          Message msg = new Message();
          if (currentPosition > lastPosition) {
            msg.what = 0;
          } else {
            msg.what = 1;
          }
          lastPosition = currentPosition;
          threadHandler.sendMessage(msg);
          try {
            Thread.sleep(1500);
          } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "interrupt exeption" + e);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e(TAG, "My exeption" + e);
      }
    }
  };

  /**
   * The service is held weakly, and callbacks that call weakService.get() rely on it still being
   * alive. The Wi-Fi lock is not reference-counted, so the repeated acquires from each start are
   * undone by a single release.
   */
  public MultiPlayer(MediaPlaybackService service) {
    weakService = new WeakReference<>(service);
    wifiLock = ((WifiManager) service.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
            "com.talderex.radio");
    wifiLock.setReferenceCounted(false);
    currentPlayer.setWakeMode(weakService.get(), PowerManager.PARTIAL_WAKE_LOCK);
    currentPlayer.setOnInfoListener(onInfoListener);
  }

  public void setDataSource(String path) {
    // Clears the previous track's state before loading. A successful load also drops any queued
    // player, so the next track must be queued after this call.
    isStreaming = path.startsWith("http");
    isPrepared = false;
    isBufferCompleted = false;

    debug("setDataSource path:" + path);

    isInitialized = setDataSourceImpl(currentPlayer, path);
    if (isInitialized) {
      setNextDataSource(null);
    }
  }

  public void setNextDataSource(String path) {
    debug("setNextDataSource path:" + path + ", currentPlayer:" + currentPlayer
            + ", isInitialized:" + isInitialized);
    isNextPrepared = false;
    isNextBufferCompleted = false;
    // Without a loaded current track there is nothing to chain to, so any queued player is
    // released and the path is ignored.
    if (!isInitialized) {
      if (nextPlayer != null) {
        nextPlayer.release();
        nextPlayer = null;
      }
      return;
    }

    // Unlinks the chain before the old next player is released, so the current player never points
    // at a released one.
    currentPlayer.setNextMediaPlayer(null);

    if (nextPlayer != null) {
      nextPlayer.release();
      nextPlayer = null;
    }
    
    if (null == path) {
      return;
    }

    nextPlayer = new CompactMediaPlayer();
    nextPlayer.setWakeMode(weakService.get(), PowerManager.PARTIAL_WAKE_LOCK);
    nextPlayer.setOnInfoListener(onInfoListener);
    isNextStreaming = path.startsWith("http");

    // A failed load leaves nextPlayer null; the failure has already been posted to the handler
    // with obj false.
    if (!setDataSourceImpl(nextPlayer, path)) {
      nextPlayer.release();
      nextPlayer = null;
    }
  }

  final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
      LogUtils.e(TAG, "OnInfoListener:***********" + what);

      switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
          LogUtils.e(TAG, "OnInfoListener:MEDIA_INFO_BUFFERING_START");
          FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_SHOW_LOADING_DIALOG));
          break;

        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
          LogUtils.e(TAG, "OnInfoListener:MEDIA_INFO_BUFFERING_END");
          FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_SPIN_HIDE_LOADING_DIALOG));
          break;

        default:
          break;
      }

      return false;
    }

  };

  private boolean setDataSourceImpl(MediaPlayer player, String path) {
    try {
      player.reset();
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      if (path.startsWith("content://")) {
        player.setDataSource(weakService.get(), Uri.parse(path));
      } else {
        LogUtils.e(TAG, "setDataSourceImpl->path:" + path);
        player.setDataSource(path);
      }
      player.setOnPreparedListener(this);

      player.setOnCompletionListener(null);
      player.setOnErrorListener(errorListener);
      player.setOnBufferingUpdateListener(null);
      player.prepareAsync();
      debug("player:" + player + ", prepareAsync");
    } catch (IOException ex) {
      Message pos = handler.obtainMessage(15);
      pos.obj = player == currentPlayer;
      handler.sendMessage(pos);
      LogUtils.e("MediaPlaybackService", "MultiPlayer, set data source:" + path + ", failed", ex);
      return false;
    } catch (IllegalArgumentException ex) {
      Message pos = handler.obtainMessage(17);
      pos.obj = player == currentPlayer;
      handler.sendMessage(pos);
      LogUtils.e("MediaPlaybackService", "MultiPlayer, set data source: " + path + ", failed", ex);
      return false;
    }
    return true;
  }
  
  /**
   * Every completion is counted. When the current player completes and a next player exists, the
   * handoff begins. When the two were chained, MediaPlayer has already started the next one, so
   * the handoff only swaps references and flags. Otherwise the service wake lock is held for 30 s
   * while messages 10 and then 8 are posted.
   */
  final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
      updatePlayedNum();

      if (mp == currentPlayer && nextPlayer != null) {
        debug("OnCompletionListener, currentPlayer release");

        changeToNextTrack();
      } else {
        MediaPlaybackService service = weakService.get();
        service.wakeLock.acquire(30000);
        handler.sendEmptyMessage(10);
        handler.sendEmptyMessage(8);
      }
    }
  };

  /**
   * Every error first posts the play-error bus event and records a statistics event. Server death
   * rebuilds the current player, posts 9 and returns true, so no completion callback follows.
   * Other codes post 15, 16 or 14 depending on extra, with obj marking the current player. They
   * return false, which lets MediaPlayer call its completion listener if one is set.
   */
  final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mp, int what, final int extra) {
      FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYER_PLAY_ERROR));
      sendErrorLog();
      Message pos;
      final boolean isCurrentPlayer = mp == currentPlayer;
      switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
          LogUtils.e(TAG, "MEDIA_ERROR_SERVER_DIED");
          reset();
          currentPlayer = new CompactMediaPlayer();
          currentPlayer.setWakeMode(weakService.get(),
                  PowerManager.PARTIAL_WAKE_LOCK);
          currentPlayer.setOnInfoListener(onInfoListener);
          handler.sendEmptyMessage(9);
          return true;

        default:
          if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            pos = handler.obtainMessage(15);
            pos.obj = isCurrentPlayer;
            handler.sendMessage(pos);
            LogUtils.e(TAG, "MEDIA_ERROR_IO");
          } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED
              || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            pos = handler.obtainMessage(16);
            pos.obj = isCurrentPlayer;
            handler.sendMessage(pos);
            LogUtils.e(TAG, "MEDIA_ERROR_MALFORMED || MEDIA_ERROR_UNSUPPORTED");
          } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            pos = handler.obtainMessage(14);
            pos.obj = isCurrentPlayer;
            handler.sendMessage(pos);
            LogUtils.e(TAG, "MEDIA_ERROR_TIMED_OUT");
          }
          break;
        // Switch cases match by value even though this follows default, so MEDIA_ERROR_UNKNOWN
        // lands here and not in the checks on extra.
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
          LogUtils.e(TAG, "MEDIA_ERROR_UNKNOWN");
          handleUnknownError();
          break;
      }
      return false;
    }
  };

  /**
   * Releases the current player but keeps the reference; its caller replaces it right afterwards.
   */
  private void reset() {
    isInitialized = false;
    isPrepared = false;
    isNextPrepared = false;
    isBufferCompleted = false;
    isNextBufferCompleted = false;
    if (currentPlayer != null) {
      currentPlayer.release();
    }
  }

  /**
   * Promotes the queued player: the old current one is released, and the next player's streaming,
   * prepared and buffered flags become the current ones. Message 7 carries whether the new track
   * is fully buffered.
   */
  private void changeToNextTrack() {
    if (currentPlayer != null) {
      currentPlayer.release();
    }
    currentPlayer = nextPlayer;
    nextPlayer = null;
    isStreaming = isNextStreaming;
    updateWifiLock();

    isPrepared = isNextPrepared;
    isBufferCompleted = isNextBufferCompleted;
    isNextPrepared = false;
    isNextBufferCompleted = false;
    Message msg = handler.obtainMessage(7);
    msg.obj = isBufferCompleted;
    handler.sendMessage(msg);
  }

  final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      // Reacts only at 100 percent. The listener then detaches itself from that player, so each
      // player reports a full buffer once.
      if (percent == 100) {
        boolean isCurrentPlayer = mp == currentPlayer;
        if (isCurrentPlayer) {
          isBufferCompleted = true;
          updateBufferCompleted(true);
        } else if (mp == nextPlayer) {
          isNextBufferCompleted = true;
          updateBufferCompleted(false);
        }
      }
    }
  };

  private void updateBufferCompleted(final boolean isCurrentPlayer) {
    if (isCurrentPlayer) {
      if (currentPlayer != null) {
        currentPlayer.setOnBufferingUpdateListener(null);
      }
    } else {
      if (nextPlayer != null) {
        nextPlayer.setOnBufferingUpdateListener(null);
      }
    }

    // Only the current player's full buffer is reported to the service; the queued player's stays
    // in isNextBufferCompleted until the handoff.
    if (isCurrentPlayer) {
      handler.sendEmptyMessage(13);
    }
  }

  /**
   * Ignored until prepared; when the track is streamed, the Wi-Fi lock is taken before playback
   * starts.
   */
  public void start() {
    if (isPrepared) {
      updateWifiLock();
      currentPlayer.start();
      debug("player:" + currentPlayer + ", start");
    }
  }

  public void pause() {
    debug("isPlaying");
    if (currentPlayer.isPlaying()) {
      debug("pause");
      currentPlayer.pause();
      releaseWifiLock();
    }
  }

  /**
   * Resets rather than releases, so setDataSource can load the current player again.
   */
  public void stop() {
    if (currentPlayer != null) {
      currentPlayer.reset();
    }
    debug("player:" + currentPlayer + ", stop");
    isInitialized = false;
    isPrepared = false;
    isNextPrepared = false;
    releaseWifiLock();
  }

  /**
   * Also drops the queued player, because setNextDataSource(null) releases it once isInitialized
   * is false. Afterwards currentPlayer is null and this instance must not be reused.
   */
  public void release() {
    stop();
    setNextDataSource(null);
    if (currentPlayer != null) {
      currentPlayer.release();
      debug("player:" + currentPlayer + ", release");
      currentPlayer = null;
    }
  }

  public boolean isInitialized() {
    return isInitialized;
  }

  public boolean isPrepared() {
    return isPrepared;
  }

  public boolean isBufferCompleted() {
    return isBufferCompleted;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public long duration() {
    debug("duration, isPrepared:" + isPrepared);
    if (isPrepared) {
      return currentPlayer.getDuration();
    }
    return 0;
  }

  public long position() {
    if (isPrepared) {
      return currentPlayer.getCurrentPosition();
    }
    return 0;
  }

  /**
   * Returns whereto when the seek is issued; whereto must fit in an int of milliseconds.
   */
  public long seek(long whereto) {
    if (isPrepared) {
      currentPlayer.seekTo((int) whereto);
      return whereto;
    }
    return -1;
  }

  public void setVolume(float vol) {
    debug("setVolume");
    // Needs only a loaded source, not a finished prepare.
    if (isInitialized) {
      currentPlayer.setVolume(vol, vol);
    }
  }

  /**
   * The two players may finish preparing in either order, and whichever finishes second links
   * current to next. Example: next prepares first and sets isNextPrepared; when current then
   * prepares, it posts message 6 and chains the two.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mp == currentPlayer) {
      isPrepared = true;
      debug("current player:" + currentPlayer + ", isPrepared");
      currentPlayer.setOnCompletionListener(completionListener);
      currentPlayer.setOnErrorListener(errorListener);
      currentPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
      handler.sendEmptyMessage(6);

      if (isNextPrepared && nextPlayer != null) {
        currentPlayer.setNextMediaPlayer(nextPlayer);
        debug("setNextMediaPlayer when current onPrepared, player:" + currentPlayer
                + ", next player:" + nextPlayer);
      }
    } else if (mp == nextPlayer) {
      debug("next player:" + nextPlayer + ", isPrepared");
      isNextPrepared = true;
      nextPlayer.setOnCompletionListener(completionListener);
      nextPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

      if (isPrepared) {
        currentPlayer.setNextMediaPlayer(nextPlayer);
        debug("setNextMediaPlayer when next onPrepared, player:" + currentPlayer
                + ", next player:" + nextPlayer);
      }
    }
  }

  /**
   * Holds the lock while the current track streams and releases it otherwise; it is called on
   * start and on track handoff.
   */
  private void updateWifiLock() {
    if (isStreaming) {
      wifiLock.acquire();
    } else if (wifiLock.isHeld()) {
      wifiLock.release();
    }
  }

  private void releaseWifiLock() {
    if (wifiLock.isHeld()) {
      wifiLock.release();
    }
  }

  /**
   * Increments played_num in the account_info preferences and announces the change; apply writes
   * it asynchronously.
   */
  private void updatePlayedNum() {
    SharedPreferences preferences =
            FMApp.getFMApp().getSharedPreferences("account_info",
                    Context.MODE_PRIVATE);
    int playedNum = preferences.getInt("played_num", 0);
    preferences.edit().putInt("played_num", ++playedNum).apply();
    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYED_NUM_CHANGED));
  }

  /**
   * Builds a play_song statistics event with the playlist and track ids, and with song details
   * filled in by the playback service when it is running.
   */
  private void sendErrorLog() {
    JsonObject jsonObject = new JsonObject();
    if (ServiceUtils.getPlaybackService() != null)
      ServiceUtils.getPlaybackService().setSongFromLog(jsonObject);
    jsonObject.addProperty("player_record", "异常");
    jsonObject.addProperty("player_route", ServiceUtils.getPlayListId());
    jsonObject.addProperty("song_id", ServiceUtils.getTrackId());
    StaticsUtils.recordEvent(FMApp.getFMApp(), "play_song", jsonObject);
  }

  /**
   * Pauses playback if it is running and opens the dialog activity.
   */
  private void handleUnknownError() {
    if (ServiceUtils.isPlaying()) {
      ServiceUtils.pause();
    }
    UIUtils.startDialogActivity();
  }

  private void debug(String msg) {
  }
}
