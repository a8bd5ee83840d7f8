/*
 * Splash ad that never shows anything: every constructor chain ends in one of the two full
 * constructors, which keep only the listener and drop the activity, views, ids, delay and extras.
 * fetchAndShowIn and showAd log and then report a no-ad error with code -1 to that listener, while
 * preLoad and fetchAdOnly only log, so a caller waiting for onNoAD must use one of the first pair.
 * No call order is required because the listener is the only state kept.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;

import java.util.Map;

/**
 * 开屏广告（模拟实现，不会展示任何广告）。
 */
public class SplashAD {

  private SplashADListener listener;

  /**
   * Shorter constructors fill in defaults one step at a time: fetch delay 0, then a null
   * container, then a null skip container, then null extras.
   */
  public SplashAD(Activity activity, String posId,
      SplashADListener adListener) {
    this(activity, posId, adListener, 0);
  }

  public SplashAD(Activity activity, String posId,
      SplashADListener adListener, int fetchDelay) {
    this(activity, (View) null, posId, adListener, fetchDelay);
  }

  public SplashAD(Activity activity, View container,
      String posId, SplashADListener adListener,
      int fetchDelay) {
    this(activity, container, posId, adListener, fetchDelay, (View) null);
  }

  public SplashAD(Activity activity, View container,
      String posId, SplashADListener adListener,
      int fetchDelay, View skipContainer) {
    this(activity, container, posId, adListener, fetchDelay,
        (Map) null, skipContainer);
  }

  public SplashAD(Activity activity, View container,
      String posId,
      SplashADListener adListener, int fetchDelay, Map devExtra,
      View skipContainer) {
    listener = adListener;

  }

  /**
   * Deprecated variants taking an app id follow the same chain and end in the eight-argument
   * constructor, which likewise keeps only the listener.
   */
  @Deprecated
  public SplashAD(Activity activity, String appId,
      String posId, SplashADListener adListener) {
    this(activity, appId, posId, adListener, 0);
  }

  @Deprecated
  public SplashAD(Activity activity, String appId,
      String posId, SplashADListener adListener, int fetchDelay) {
    this(activity, (View) null, appId, posId, adListener, fetchDelay);
  }

  @Deprecated
  public SplashAD(Activity activity, View container,
      String appId, String posId, SplashADListener adListener,
      int fetchDelay) {
    this(activity, container, appId, posId, adListener, fetchDelay, (View) null);
  }

  @Deprecated
  public SplashAD(Activity activity, View container,
      String appId, String posId, SplashADListener adListener,
      int fetchDelay, View skipContainer) {
    this(activity, container, appId, posId, adListener, fetchDelay, (Map) null,
        skipContainer);
  }

  @Deprecated
  public SplashAD(Activity activity, View container,
      String appId, String posId, SplashADListener adListener,
      int fetchDelay, Map devExtra, View skipContainer) {
    listener = adListener;
  }

  // Always reports that no ad is available
  public final void fetchAndShowIn(ViewGroup container) {
    GDTLogger.i("fecthAndShowIn");
    // A null listener turns this into a log-only call.
    if (listener != null) {
      AdError error = new AdError(-1, "ad mock");
      listener.onNoAD(error);
    }
  }

  public final void preLoad() {
    GDTLogger.i("preLoad");
  }

  public final void fetchAdOnly() {
    GDTLogger.i("fetchAdOnly");
  }

  // Always reports that no ad is available
  public final void showAd(ViewGroup container) {
    GDTLogger.i("showAd");
    if (listener != null) {
      AdError error = new AdError(-1, "ad mock");
      listener.onNoAD(error);
    }
  }

  /**
   * Always null, since no ad data is ever loaded.
   */
  public Map getExt() {
    return null;
  }

}
