/*
 * Static logging helpers that write to the Android log under one fixed tag; the two-argument forms
 * fall back to the message-only call when the throwable is null, and report logs at error level.
 */
package com.qq.e.comm.util;

import android.util.Log;

/**
 * 日志输出工具类
 * 
 * 输出到控制台
 * 
 */
public class GDTLogger {

  private static final String TAG = "gdt_ad_mock";
  public static final boolean DEBUG_ENABLE = false;

  public static void i(String msg) {
    Log.i(TAG, msg);
  }

  public static void e(String msg, Throwable throwable) {
    if (throwable == null) {
      Log.e(TAG, msg);
      return;
    }
    Log.e(TAG, msg, throwable);
  }

  public static void w(String msg, Throwable throwable) {
    if (throwable == null) {
      Log.w(TAG, msg);
      return;
    }
    Log.w(TAG, msg, throwable);
  }

  /**
   * Debug messages are discarded.
   */
  public static void d(String msg) {
  }

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void report(String msg, Throwable throwable) {
    e(msg, throwable);
  }

  public static void report(String msg) {
    // Passing null reaches the message-only error log through e.
    report(msg, null);
  }

}
