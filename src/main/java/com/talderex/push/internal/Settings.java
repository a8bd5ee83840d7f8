/*
 * Persists push SDK state in three private SharedPreferences files, opened once by a process-wide
 * singleton. The first holds SDK-wide settings: quiet-hour windows, the highest SDK version seen,
 * pending feedback items, debug flag, client id, topics, service status and receiver classes. The
 * second maps package names to hashes, and the third keeps message bookkeeping: wakeup and report
 * times, last message ids and the unreported count. saveFeedbackItem adds an item and bumps that
 * count, and needMessageFeedback reads the count and the last report time to decide when a report
 * is due. Every preference write here uses apply(), and string sets are stored as one pipe-joined
 * string through PrefsCompat.
 */
package com.talderex.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.amonsul.MobileStat;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.model.PushMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推送 SDK 的本地配置存储
 */
public class Settings {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Settings sInstance;

    private static String TAG = "DPush-v221:"
            + Settings.class.getSimpleName();

    private static int LENGTH_SHA1 = 40;

    /**
     * The method is static and synchronized, so two threads cannot each build an instance; once
     * one exists, the context passed in later calls is ignored.
     */
    synchronized
    public static Settings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Settings(context);
        }
        return sInstance;
    }

    // 消息反馈次数
    public int MESSAGE_FEEDBACK_COUNT = 50;
    // 消息反馈时间间隔（一小时，毫秒）
    public long MESSAGE_FEEDBACK_INTERVAL = 1000 * 60 * 60;

    private Context mContext;
    /**
     * SDK 相关信息
     */
    private SharedPreferences mSdkPrefs;
    /**
     * App 相关信息
     */
    private SharedPreferences mAppPrefs;

    /**
     * 消息相关信息
     */
    private SharedPreferences mMsgPrefs;

    private Settings(Context context) {
        Logger.v(TAG, "Settings() new instance=" + this.hashCode());
        // Holding the application context keeps the singleton from pinning a shorter-lived
        // Activity or Service context.
        mContext = context.getApplicationContext();
        mSdkPrefs = mContext
                .getSharedPreferences("douban_push_sdk", Context.MODE_PRIVATE);
        mAppPrefs = mContext
                .getSharedPreferences("douban_push_apps", Context.MODE_PRIVATE);
        mMsgPrefs = mContext
                .getSharedPreferences("douban_push_messages", Context.MODE_PRIVATE);
    }

    private SharedPreferences getSdkPref() {
        return mSdkPrefs;
    }

    private SharedPreferences getAppPrefs() {
        return mAppPrefs;
    }

    private SharedPreferences getMessagesPref() {
        return mMsgPrefs;
    }


    // 最后唤醒推送服务时间 --------------------------------------------------------------
    public void saveLastWakeupServicesTime() {
        long now = System.currentTimeMillis();
        getMessagesPref().edit()
                .putLong("last_wakeup_services", now)
                .apply();
    }

    /**
     * Returns 0 when no wakeup time has ever been saved.
     */
    public long getLastWakeupServicesTime() {
        return getMessagesPref()
                .getLong("last_wakeup_services", 0L);
    }

    // 免打扰 ------------------------------------------------
    public boolean saveNoDisturbing(String remoteInstalledPackage, int start, int end) {
        // The three keys are suffixed with the package name, so each package has its own window. A
        // negative bound, or start equal to end, removes the window and returns false; for example
        // start 22 and end 7 is stored and returns true, while 5 and 5 clears it.
        SharedPreferences.Editor editor = getSdkPref().edit();
        if (start < 0 || end < 0 || start == end) {
            editor.remove("no_disturbing_enabled_" + remoteInstalledPackage);
            editor.remove("no_disturbing_start_" + remoteInstalledPackage);
            editor.remove("no_disturbing_end_" + remoteInstalledPackage);
            editor.apply();
            return false;
        }
        editor.putBoolean("no_disturbing_enabled_" + remoteInstalledPackage, true);
        editor.putInt("no_disturbing_start_" + remoteInstalledPackage, start);
        editor.putInt("no_disturbing_end_" + remoteInstalledPackage, end);
        editor.apply();
        return true;
    }


    public void removeNoDisturbing(String remoteInstalledPackage) {
        SharedPreferences.Editor editor = getSdkPref().edit();
        editor.remove("no_disturbing_enabled_" + remoteInstalledPackage);
        editor.remove("no_disturbing_start_" + remoteInstalledPackage);
        editor.remove("no_disturbing_end_" + remoteInstalledPackage);
        editor.apply();
    }

    public boolean isNoDisturbingEnabled(String remoteInstalledPackage) {
        // A package that never saved a window reads as disabled, and its start and end read as 0.
        return getSdkPref().getBoolean("no_disturbing_enabled_" + remoteInstalledPackage, false);
    }

    public int getNoDisturbingStart(String remoteInstalledPackage) {
        return getSdkPref().getInt("no_disturbing_start_" + remoteInstalledPackage, 0);
    }

    public int getNoDisturbingEnd(String remoteInstalledPackage) {
        return getSdkPref().getInt("no_disturbing_end_" + remoteInstalledPackage, 0);
    }

    //-------------------------------------------------------------
    /**
     * 获取当前设备上记录的最高 SDK 版本号
     */
    public int getMaxSdkVersion() {
        return getSdkPref().getInt("max_sdk_version", 0);
    }

    public String getMaxSdkPackage() {
        return getSdkPref().getString("max_sdk_package", null);
    }

    public void clearMaxSdkPackage() {
        SharedPreferences.Editor editor = getSdkPref().edit();
        editor.remove("max_sdk_version");
        editor.remove("max_sdk_package");
        editor.apply();
    }

    /**
     * The record is cleared when it names this package, or when the recorded package is not installed.
     * Otherwise it is kept.
     */
    public void checkMaxSdkPackage() {
        String maxPackage = getMaxSdkPackage();
        // Calling equals on this app's own package name still works when nothing is recorded and
        // maxPackage is null.
        if (mContext.getPackageName().equals(maxPackage)) {
            // 如果最新的是自己的，那么清空
            clearMaxSdkPackage();
            return;
        }
        // 否则判断这个包名是否还安装着，如果没有安装，也清空
        if (!PackageUtils.isAppInstalled(mContext, maxPackage)) {
            clearMaxSdkPackage();
        }
    }

    // 包名必须要提供，version 比目前记录的大，或者包名要和已记录的相等
    public boolean saveMaxSdkInfo(String packageName, int version) {
        // With package A recorded at version 5, package B at version 5 is rejected, B at 6
        // replaces the record, and A at 3 is accepted and lowers the stored version, because the
        // recorded package may always overwrite itself.
        if (TextUtils.isEmpty(packageName))
            return false;

        final String maxPackage = getMaxSdkPackage();
        final int maxVersion = getMaxSdkVersion();
        if (!packageName.equals(maxPackage) && maxVersion >= version) {
            // 不同的包名且版本号不大于已记录的，则不用存了
            return false;
        }
        SharedPreferences.Editor editor = getSdkPref().edit();
        editor.putInt("max_sdk_version", version);
        editor.putString("max_sdk_package", packageName);
        editor.apply();
        return true;
    }

    // 消息反馈 --------------------------------------------------------------
    private void incMessageCount() {
        // A read-then-write of the unreported count in the message preferences, so it adds exactly
        // one per call.
        int newCount = getMessageCount() + 1;
        saveMessageCount(newCount);
    }

    public void saveMessageCount(int count) {
        getMessagesPref().edit().putInt(
                "unreport_count", count).apply();
    }

    public int getMessageCount() {
        return getMessagesPref().getInt(
                "unreport_count", 0);
    }

    public void saveLastPushMessageId(String id) {
        getMessagesPref().edit()
                .putString("last_push_message_id", id)
                .apply();
    }

    public String getLastPushMessageId() {
        return getMessagesPref().getString("last_push_message_id", null);
    }

    public void saveLastReceivedMessageId(String id) {
        getMessagesPref().edit()
                .putString("last_received_message_id", id)
                .apply();
    }

    public String getLastReceivedMessageId() {
        return getMessagesPref().getString("last_received_message_id", null);
    }

    public long getLastReportTime() {
        // Returns -1 when no report has been saved; needMessageFeedback then sees a very large
        // elapsed time.
        return getMessagesPref().getLong("last_report_time", -1);
    }

    public void saveLastReportTime(long lastReportTime) {
        getMessagesPref().edit().putLong("last_report_time", lastReportTime).apply();
    }

    public boolean saveFeedbackItem(PushMessage pushMessage) {
        // Delegates with the message id and receivedAt; a null message or empty id stores nothing
        // and returns false.
        if (pushMessage == null || TextUtils.isEmpty(pushMessage.id))
            return false;
        return saveFeedbackItem(pushMessage.id,
                pushMessage.receivedAt);
    }

    public boolean saveFeedbackItem(String messageId, String receivedAt) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }

        // The stored set is read back from the pipe-joined string, or is null when nothing is
        // stored yet.
        Set<String> feedbacks = getFeedbackData();
        if (feedbacks == null) {
            feedbacks = new HashSet<String>();
        }
        // Each item is "id,receivedAt"; a null receivedAt becomes the text "null".
        String item = messageId + "," + receivedAt;
        feedbacks.add(item);
        saveFeedbackData(feedbacks);
        // The unreported count rises even when the same item was already in the set and the set
        // did not grow.
        incMessageCount();
        return true;
    }

    public boolean saveFeedbackData(Set<String> data) {
        // A null or empty set is not written and the old value stays, so clearFeedbackData is the
        // way to drop stored items.
        if (data == null || data.isEmpty()) {
            return false;
        }
        return PrefsCompat.putStringSet(getSdkPref().edit(),
                "feedback_data", data);
    }

    public Set<String> getFeedbackData() {
        return PrefsCompat.getStringSet(getSdkPref(),
                "feedback_data", null);
    }

    public void clearFeedbackData() {
        getSdkPref().edit().remove("feedback_data").apply();
    }

    public boolean needMessageFeedback() {
        int count = getMessageCount();
        // With no report yet, the last time is -1, so the elapsed value is the current time plus 1
        // and passes the hour check.
        long last = System.currentTimeMillis() - getLastReportTime();
        // With the default of 50, 51 unreported items trigger at once, while 1 to 50 items trigger
        // only after more than an hour since the last report.
        return count > MESSAGE_FEEDBACK_COUNT
                || (count > 0 && last > MESSAGE_FEEDBACK_INTERVAL);
    }

    // 全局 AppPackage:hash ------------------------------------------------------------
    public void saveAppPackage(String packageName, String hash) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(hash)) {
            return;
        }
        // The package name itself is the key in the app preferences, so saving again for the same
        // package replaces its hash.
        getAppPrefs().edit().putString(packageName, hash).apply();
    }

    public String getAppPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return null;
        return getAppPrefs().getString(packageName, null);
    }

    public void removeAppPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;
        getAppPrefs().edit().remove(packageName).apply();
    }

    public List<String> getAppPackages() {
        List<String> packages = new ArrayList<String>();
        Map<String, ?> values = getAppPrefs().getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Each entry comes back as "package,hash", the same pairing saveAppPackage stored.
            packages.add(entry.getKey() + "," + entry.getValue());
        }
        return packages;
    }

    // 调试模式 ------------------------------------------------
    public boolean getDebugMode() {
        return getSdkPref().getBoolean("debug_mode", false);
    }

    public void saveDebugMode(boolean enabled) {
        getSdkPref().edit()
                .putBoolean("debug_mode", enabled)
                .apply();
    }

    // 客户端 ID / 设备 ID --------------------------------------------------------------
    public String getClientId() {
        // The client id is keyed by the current device id, so after the device id changes this
        // returns "" until a new client id is saved.
        String key = "client_id_" + getDeviceId();
        return getSdkPref().getString(key, "");
    }

    public void saveClientId(String clientId) {
        String key = "client_id_" + getDeviceId();
        getSdkPref().edit()
                .putString(key, clientId)
                .apply();
    }

    public boolean saveDeviceId(String deviceId) {
        // Device id storage is handed to MobileStat, and its result is returned as is.
        return MobileStat.setDeviceId(mContext, deviceId);
    }

    public String getDeviceId() {
        return MobileStat.getDeviceId(mContext);
    }

    public Set<String> getTopics() {
        return PrefsCompat.getStringSet(getSdkPref(), "topics", null);
    }

    public void saveTopics(Set<String> topics) {
        // The boolean result is dropped; a null or empty set writes nothing and the previous
        // topics remain.
        PrefsCompat.putStringSet(getSdkPref().edit(),
                "topics", topics);
    }

    public int getServiceStatus() {
        // Reads as 1 until a status is saved.
        return getSdkPref().getInt("service_status", 1);
    }

    public void saveServiceStatus(int status) {
        getSdkPref().edit().putInt("service_status", status).apply();
    }

    public void saveReceiverClass(String packageName, String className) {
        SharedPreferences.Editor editor = getSdkPref().edit();
        // One entry per package, under the package name plus "_receiver".
        editor.putString(packageName + "_receiver", className);
        editor.apply();
    }

    public String getReceiverClass(String packageName) {
        return getSdkPref().getString(packageName + "_receiver", null);
    }


    public String dump() {
        StringBuilder infos = new StringBuilder();
        infos.append("\nSDK Preferences: ");
        // Lists every SDK and app preference key with its value; the message preferences are not
        // included.
        Map<String, ?> values = getSdkPref().getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            infos.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        infos.append("\n\nApp Preferences: ");
        values = getAppPrefs().getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            infos.append(entry.getKey() + "=" + entry.getValue());
        }

        infos.append("\n\n");
        return infos.toString();
    }

    /**
     * Stores a Set<String> as one string, with each item followed by '|', and rebuilds it by
     * splitting; items are assumed not to contain '|'.
     */
    static class PrefsCompat {
        /**
         * The pipe is escaped because String.split takes a regular expression, and a bare '|'
         * would match the empty string.
         */
        private static String REGULAR_EX = "\\|";

        public static Set<String> getStringSet(SharedPreferences sp, String key,
                                               Set<String> defValue) {
            if (TextUtils.isEmpty(key)) {
                return defValue;
            }
            String value = sp.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return defValue;
            }

            // "a|b|" splits into "a" and "b", because split drops trailing empty strings; any
            // empty pieces in the middle are skipped below.
            String[] items = value.split(REGULAR_EX);
            Set<String> result = new HashSet<String>();
            for (String v : items) {
                if (!TextUtils.isEmpty(v))
                    result.add(v);
            }
            // A stored value made only of separators reads the same as no value.
            if (result.isEmpty())
                return defValue;
            else
                return result;
        }

        static boolean putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
            if (TextUtils.isEmpty(key) || values == null || values.isEmpty()) {
                return false;
            }
            // A set of "a" and "b" is stored as "a|b|" or "b|a|", following the set's iteration
            // order.
            StringBuilder storeValue = new StringBuilder();
            for (String v : values) {
                storeValue.append(v);
                storeValue.append('|');
            }
            editor.putString(key, storeValue.toString());
            editor.apply();
            return true;
        }
    }


}
