/*
 * Stores and reads offline download preferences in the app's default SharedPreferences. The
 * offline mode is kept as a string under a key exposed for settings screens, and the sync mode is
 * kept as an int. isOfflineOn, isOfflineOff and isOfflineOnOnlyWifi derive from the mode, which
 * falls back to 0 when it is missing or cannot be parsed. checkCanSync combines the mode with SD
 * card and network checks.
 */
package com.talderex.radio.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talderex.radio.Consts;
import com.talderex.radio.util.MiscUtils;
import com.talderex.radio.util.NetworkUtils;

import priberix.log.NLog;

public final class OfflineSetting {

  private final static String TAG = OfflineSetting.class.getSimpleName();

  private static void debug(String message) {
    NLog.v(TAG, message);
  }
  
  private Context mContext;
  private SharedPreferences mPreferences;

  private static final String SETTING_KEY_OFFLINE_MODE = "pref_key_offline_mode";

  public OfflineSetting(Context context) {
    mContext = context;
    mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
  }

  public static final String getOfflineModeSettingKey() {
    return SETTING_KEY_OFFLINE_MODE;
  }

  /**
   * A missing, empty or non-numeric value yields the default, e.g. "abc" reads as 0 for the
   * offline mode.
   */
  private final int getIntPreference(final String key, final int defaultValue) {
    int retValue = defaultValue;
    String strValue = mPreferences.getString(key, null);
    if (strValue != null && strValue.length() != 0) {
      try {
        retValue = Integer.valueOf(strValue);
      } catch (Exception e) {
      }
    }
    return retValue;
  }

  /**
   * Silently ignores values other than 0 and 1; commit() writes synchronously.
   */
  public void setOfflineMode(int setting) {
    if (setting == 0 || 1 == setting) {
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putString(SETTING_KEY_OFFLINE_MODE, String.valueOf(setting));
      editor.commit();
    }
  }

  private int getOfflineMode() {
    return getIntPreference(SETTING_KEY_OFFLINE_MODE, 0);
  }

  public void setOfflineSyncMode(Consts.OfflineSyncMode mode) {
    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putInt("offline_sync_mode", mode.intValue());
    editor.commit();
  }

  /**
   * Falls back to AUTO_SYNC when nothing has been stored.
   */
  public Consts.OfflineSyncMode getOfflineSyncMode() {
    return Consts.OfflineSyncMode.from(mPreferences.getInt(
        "offline_sync_mode", Consts.OfflineSyncMode.AUTO_SYNC.intValue()));
  }

  public boolean isAutoSync() {
    return getOfflineSyncMode() == Consts.OfflineSyncMode.AUTO_SYNC;
  }

  public boolean isOfflineOnOnlyWifi() {
    return getOfflineMode() == 0;
  }

  public boolean isOfflineOn() {
    return !isOfflineOff();
  }

  public boolean isOfflineOff() {
    return 1 == getOfflineMode();
  }

  /**
   * True only when the mode is not 1, the SD card is mounted and the current network type is WIFI.
   */
  public boolean checkCanSync() {
    boolean canSync = false;
    if (isOfflineOff()) {
      debug("checkCanSync() syncOn off, ignore.");
    } else if (MiscUtils.noSdcard()) {
      debug("checkCanSync() sdcard is not mounted, ignore.");
    } else {
      NetworkUtils.NetworkType netWorkType = NetworkUtils.getNetworkType(mContext);
      canSync = NetworkUtils.NetworkType.WIFI == netWorkType ? true : false;

      debug("checkCanSync() network type is " + netWorkType.toString()
          + " canSync is " + canSync);
    }

    return canSync;
  }

}
