/*
 * Keeps the online and offline audio quality choices, reading them from default shared preferences
 * when the pro flag is set and forcing low quality otherwise. The setters persist a new choice
 * only when its bitrate differs from the current one. switchPro re-applies the same pro/non-pro
 * rule later, and switchLogout drops the stored choices. getOnlineKbps resolves the automatic
 * setting to a concrete bitrate from the current network type.
 */
package com.talderex.radio.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.utils.SharedPreferenceUtils;

public class QualityManager {

    private static final String TAG = "QualityManager";
    private Context context;
    private QualityType onlineType;
    private QualityType offlineType;
    private boolean isPro = false;

    public QualityManager(Context context, boolean isPro) {
        this.context = context;
        init(isPro);
    }

    private void init(boolean pro) {
        isPro = pro;
        if (pro) {
            load(context);
        } else {
            onlineType = QualityType.QUALITY_LOW;
            offlineType = QualityType.QUALITY_LOW;
        }
    }

    private void load(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys default to the text "128", which QualityType.from turns into a type.
        String keyOnLineQuality = settings.getString("pref_key_pro_setting", "128");
        String keyOffLineQuality = settings.getString("pref_key_offline_quality", "128");

        onlineType = QualityType.from(keyOnLineQuality);
        offlineType = QualityType.from(keyOffLineQuality);
    }

    public QualityType getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(QualityType type) {
        // Compares by bitrate, so a type with the same kbps as the current one is neither stored
        // nor written.
        if (onlineType.kbps() == type.kbps()) {
            return;
        }
        onlineType = type;
        SharedPreferenceUtils.putString(context, "pref_key_pro_setting", type.text());
    }

    public int getOnlineKbps() {
        // 0 表示自动音质
        if (onlineType.kbps() == 0) {
            // Auto is resolved on each call, normal bitrate on Wi-Fi and low on any other
            // connection; the stored type stays auto.
            if (NetworkManager.isWifiConnected(context)) {
                return QualityType.QUALITY_NORMAL.kbps();
            } else {
                return QualityType.QUALITY_LOW.kbps();
            }
        }
        return onlineType.kbps();
    }

    public void setOfflineType(QualityType type) {
        if (offlineType.kbps() == type.kbps()) {
            return;
        }
        offlineType = type;
        SharedPreferenceUtils.putString(context, "pref_key_offline_quality", type.text());
    }

    public QualityType getOfflineType() {
        return offlineType;
    }

    public int getOfflineKbps() {
        return offlineType.kbps();
    }

    /** The name older callers (ApiWrapper) use for getOnlineType. */
    public QualityType getQualityType() {
        return getOnlineType();
    }

    /** The name older callers (ApiWrapper) use for getOfflineType. */
    public QualityType getOfflineQualityType() {
        return getOfflineType();
    }

    public void switchLogout() {
        // Resets both types to low in memory and removes the two stored choices together with the
        // key_qq_music_info entry; commit() writes synchronously.
        onlineType = QualityType.QUALITY_LOW;
        offlineType = QualityType.QUALITY_LOW;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pref_key_pro_setting");
        editor.remove("pref_key_offline_quality");
        editor.remove("key_qq_music_info");
        editor.commit();
    }

    public void switchPro(boolean pro) {
        isPro = pro;
        // Same rule as init(): pro re-reads preferences, and non-pro forces low without touching
        // what is stored, so switching back to pro brings the saved choices back.
        if (pro) {
            load(context);
        } else {
            onlineType = QualityType.QUALITY_LOW;
            offlineType = QualityType.QUALITY_LOW;
        }
    }

    /**
     * 获取当前选择的音质
     */
    public String getCurrentQuality(){
        // Maps the online type to its label; a type not listed in the switch returns an empty
        // string.
        String currentQuality = "";
        switch (this.getOnlineType()){
            case QUALITY_AUTO:
                currentQuality = FMApp.getFMApp().getString(R.string.bit_rate_auto);
                break;
            case QUALITY_LOW:
                currentQuality = FMApp.getFMApp().getString(R.string.bit_rate_64);
                break;
            case QUALITY_NORMAL:
                currentQuality = FMApp.getFMApp().getString(R.string.bit_rate_128);
                break;
            case QUALITY_HIGH:
                currentQuality = FMApp.getFMApp().getString(R.string.bit_rate_192);
                break;
        }

        return currentQuality;
    }
}
