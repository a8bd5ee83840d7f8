/*
 * Turns media-button broadcasts into playback commands started on MediaPlaybackService. Plain keys
 * map straight to a command on the first key-down of a press. Headset-hook presses are counted in
 * static fields, and a delayed handler message then turns one, two or three quick clicks into
 * toggle_pause, next or toggle_like. A partial wake lock is held while such a message waits, and
 * it is released once the handler has none of either kind queued. All state is static, so it
 * carries over from one broadcast to the next.
 */
package com.talderex.radio.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

  private static final String TAG = "MediaButtonIntentReceiver";
  private static final boolean DEBUG = false;

  private static final int MSG_LONGPRESS_TIMEOUT = 1;
  private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

  private static final int LONG_PRESS_DELAY = 1000;
  /**
   * Click window in milliseconds. A hook click within 800 ms of the previous one joins the same
   * sequence, and that sequence's command fires 800 ms after its last click unless a third click
   * comes first.
   */
  private static final int DOUBLE_CLICK = 800;


  /**
   * Created on demand and not reference-counted, so one release frees it however often it was
   * acquired; it is set back to null on release.
   */
  private static PowerManager.WakeLock mWakeLock = null;
  private static int mClickCounter = 0;
  private static long mLastClickTime = 0;
  private static boolean mDown = false;
  private static boolean mLaunched = false;

  /**
   * Acts only on the click-count message; every message, a long-press one included, ends by
   * releasing the wake lock if nothing else is queued.
   */
  private static final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT: {
          // arg1 holds the number of headset hook clicks
          String cmd = null;
          // Example: three clicks each under 800 ms apart arrive with arg1 3 and map to
          // toggle_like; any other count issues nothing.
          switch (msg.arg1) {
            case 1:
              cmd = "toggle_pause";
              break;

            case 3:
              cmd = "toggle_like";
              break;

            case 2:
              cmd = "next";
              break;
          }

          if (cmd != null) {
            startService((Context) msg.obj, cmd);
          }
        } break;
      }
      releaseWakeLockIfHandlerIdle();
    }
  };

  @Override
  public void onReceive(Context context, Intent intent) {
    final String intentAction = intent.getAction();
    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
      return;
    }

    final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    if (event == null) {
      return;
    }

    final int keycode = event.getKeyCode();
    final int action = event.getAction();
    final long eventtime = event.getEventTime();

    String command = null;
    switch (keycode) {
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        command = "play";
        break;

      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        command = "pause";
        break;

      case KeyEvent.KEYCODE_MEDIA_NEXT:
        command = "next";
        break;

      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        command = "toggle_pause";
        break;
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        command = "pre_device";
        break;
    }

    if (command != null) {
      if (action == KeyEvent.ACTION_DOWN) {
        // A further key-down while the key is still held. For play or toggle keys held past
        // LONG_PRESS_DELAY since the last recorded click, it queues a long-press message at once.
        if (mDown) {

          if ("toggle_pause".equals(command) || "play".equals(command)) {
            if (mLastClickTime != 0 && (eventtime - mLastClickTime) > LONG_PRESS_DELAY) {
              acquireWakeLockAndSendMessage(context, mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0);
            }
          }
        } else if (event.getRepeatCount() == 0) {
          // First key-down of a press: the hook key goes through click counting, while every other
          // mapped key starts its command immediately.
          if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
            
            // A gap of 800 ms or more starts a new sequence; the very first click also resets,
            // because mLastClickTime starts at 0.
            if ((eventtime - mLastClickTime) >= DOUBLE_CLICK) {
              mClickCounter = 0;
            }

            mClickCounter++;
            // Cancelling the pending message means only a sequence's last click issues a command,
            // and that command carries the full count.
            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
            Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, mClickCounter, 0, context);
            // The third click fires with no delay and resets the counter, so a fourth quick click
            // starts a new sequence at 1.
            long delay = mClickCounter < 3 ? DOUBLE_CLICK : 0;
            if (mClickCounter >= 3) {
               mClickCounter = 0;
            }
            mLastClickTime = eventtime;
            acquireWakeLockAndSendMessage(context, msg, delay);
          } else {
            startService(context,command);
          }
          mLaunched = false;
          mDown = true;
        }
      } else {
        // Any action other than down ends the press: a queued long-press message is dropped, and
        // the next key-down counts as a new press.
        mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
        mDown = false;
      }

      // Consumes the ordered broadcast so that receivers of lower priority do not also act on the
      // key.
      if (isOrderedBroadcast()) {
        abortBroadcast();
      }
      releaseWakeLockIfHandlerIdle();
    }
  }

  /**
   * From API 26 the service is started as a foreground service, which then has to call
   * startForeground soon after. Older versions use a wakeful start, which holds a wake lock until
   * the service completes the intent.
   */
  private static void startService(Context context, String command) {
    Intent intent = new Intent(context, MediaPlaybackService.class);
    intent.setAction("com.talderex.radio.action.radio_command");
    intent.putExtra("com.talderex.radio.extra_cmd", command);
    intent.putExtra("from_media_button", true);

    if (Build.VERSION.SDK_INT >= 26) {
      context.startForegroundService(intent);
    } else {
      startWakefulService(context, intent);
    }
  }

  private static void acquireWakeLockAndSendMessage(Context context, Message msg, long delay) {
    if (mWakeLock == null) {
      Context appContext = context.getApplicationContext();
      PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
      mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Douban FM headset button");
      mWakeLock.setReferenceCounted(false);
    }
    // The 10-second timeout frees the lock even if no release follows. Acquiring before sending
    // keeps the device awake through the delay.
    mWakeLock.acquire(10000);
    mHandler.sendMessageDelayed(msg, delay);
  }

  /**
   * Frees the lock only when neither message type is pending, so a click sequence still waiting
   * keeps the device awake.
   */
  private static void releaseWakeLockIfHandlerIdle() {
    if (!mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT)) {
      if (!mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
        if (mWakeLock != null) {
          mWakeLock.release();
          mWakeLock = null;
        }
      }
    }
  }
}
