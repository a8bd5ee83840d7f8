/*
 * Tracks app sessions from foreground and background callbacks and reports launch and terminal
 * events through MobileStat. onCreate or onAppForeground starts a foreground period.
 * onAppBackground adds the elapsed time to duration, saves it, and schedules a terminal report on
 * the main-thread handler 30 seconds later. Returning to the foreground cancels that report, and
 * the foreground time stored in StatPrefs decides whether a new session starts.
 */
package com.talderex.amonsul.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talderex.amonsul.MobileStat;
import com.talderex.amonsul.StatLogger;
import com.talderex.amonsul.StatPrefs;

/**
 * Session 处理器。
 */
public class SessionHandler {

  private static final String TAG = "Session";

  private static volatile SessionHandler instance;

  private final Handler handler;

  // 默认 30 秒
  private static final long DEFAULT_SESSION_INTERVAL = 30 * 1000;

  private static final int MSG_TERMINAL = 0;

  private static final String KEY_PREF_DURATION = "event_duration";
  private static final String KEY_PREF_FOREGROUND = "foreground_time";

  /**
   * Milliseconds spent in the foreground in the current session, summed over each
   * foreground-to-background span and zeroed when a terminal is posted.
   */
  private long duration             = 0;
  private long appForegroundTime    = 0;
  private long appBackgroundTime    = 0;

  private Context context;

  /**
   * Double-checked locking on the volatile field creates one instance, and any context passed on
   * later calls is ignored.
   */
  public static SessionHandler getInstance(Context context) {
    if (instance == null) {
      synchronized (SessionHandler.class) {
        if (instance == null) {
          instance = new SessionHandler(context);
        }
      }
    }
    return instance;
  }

  private SessionHandler(Context context) {
    this.context = context.getApplicationContext();

    handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

      @Override
      public boolean handleMessage(Message msg) {
        // The only message queued is the delayed one from onAppBackground, so this fires only when
        // the app stays in the background for the full interval.
        if (msg.what == MSG_TERMINAL) {
          postAppTerminal();
        }
        return true;
      }
    });
  }

  public void onCreate() {
    // 重置 Duration
    duration = 0;
    doOnAppForeground();
  }

  public void onAppForeground() {
    if (appBackgroundTime == 0) {
      // 还没有进入过后台，不重复处理
      return;
    }
    doOnAppForeground();
  }

  private void doOnAppForeground() {
    appForegroundTime = System.currentTimeMillis();

    // 如果 handler 有队列消息，立刻清除
    handler.removeCallbacksAndMessages(null);

    // The stored time picks the branch. A stored time more than 30 seconds after appBackgroundTime
    // closes the old session before a launch, and after onCreate appBackgroundTime is 0, so any
    // stored time qualifies. A stored 0 means a terminal already cleared it or nothing was saved,
    // so only a launch is sent. A stored time with a shorter gap continues the session and sends
    // nothing.
    long prevFGTime = StatPrefs.getInstance(context).getLong(KEY_PREF_FOREGROUND, 0);
    StatLogger.d(TAG, "onAppForeground, prev foreground time=" + prevFGTime);

    // 如果上次 foreground 时间存在，并且距离现在 30 秒以上，那认为 session 结束
    if (prevFGTime > 0 && appForegroundTime - appBackgroundTime > DEFAULT_SESSION_INTERVAL) {
      StatLogger.d(TAG, "onAppForeground, postAppTerminal");

      // 发送启动 Terminal 数据。而且因为存在新的 Session 了，要重置状态
      postAppTerminal();
      // 发送启动 Launch 数据。
      postAppLaunch();
    } else if (prevFGTime == 0) {
      // 首次启动
      postAppLaunch();
    }

    // 存储启动时间
    StatPrefs.getInstance(context).putLong(KEY_PREF_FOREGROUND, appForegroundTime);
  }

  public void onAppBackground() {
    appBackgroundTime = System.currentTimeMillis();

    // 如果 handler 有队列消息，立刻清除
    handler.removeCallbacksAndMessages(null);

    // 消耗的时间详细记录，后台不处理，前台累加
    duration += (appBackgroundTime - appForegroundTime);
    StatLogger.d(TAG, "onAppBackground, duration=" + duration);

    // 先保存一下
    StatPrefs.getInstance(context).putLong(KEY_PREF_DURATION, duration);

    // 30 秒后发送 Terminal 统计
    handler.sendEmptyMessageDelayed(MSG_TERMINAL, DEFAULT_SESSION_INTERVAL);
  }

  private void postAppTerminal() {
    // Reports the duration persisted by the last onAppBackground, not the field.
    long time = StatPrefs.getInstance(context).getLong(KEY_PREF_DURATION, 0);
    MobileStat.onAppTerminal(context, time);

    // 结束 session
    this.duration = 0;
    // Clearing the stored time sends the next foreground down the first-launch branch: for
    // example, background at 10 s, terminal at 40 s and foreground at 50 s send only a launch.
    StatPrefs.getInstance(context).putLong(KEY_PREF_FOREGROUND, 0);
  }

  private void postAppLaunch() {
    MobileStat.onAppLaunch(context);
  }
}
