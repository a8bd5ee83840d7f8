/*
 * Caches a daily programme as one JSON string in the private "user_daily" preferences file and
 * fetches it from the network when the cache is empty. An empty string marks the cache as empty:
 * clearProgramme writes it, and getProgramme, getProgrammeAsync and isProgrammeEmpty all treat it
 * as absent. Reads work out each song's like flag again from the local red-heart id list.
 */
package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;

public class UserDailyCacheHelper {

    private static final String PREFERENCE_NAME = "user_daily";
    private static Programme mProgramme = new Programme();


    public static Programme getProgramme() {
        SharedPreferences pref = FMApp.getFMApp()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String programmeJson = pref.getString("user_daily_programme", "");
        if (TextUtils.isEmpty(programmeJson)) {
            return null;
        }
        // A parsed programme without songs counts as missing, so callers get null rather than an
        // empty programme.
        Programme programme = new Gson().fromJson(programmeJson, Programme.class);
        if (programme.songs == null || programme.songs.isEmpty()) {
            return null;
        }
        // Like flags are recomputed on every read: a song whose sid appears in the local red-heart
        // id list gets 1 and every other song gets 0, whatever was cached.
        List<String> id = RedHeartIdUtils.getLocalRedHeartIdList();
        for (OfflineSong song : programme.songs) {
            if (id.contains(song.sid)) {
                song.like = 1;
            } else {
                song.like = 0;
            }
        }
        return programme;
    }

    /**
     * With a stored programme the callback runs at once, and may receive null if that programme
     * has no songs; otherwise the callback is handed to fetchUserDailyData and runs from its
     * result handler.
     */
    public static void getProgrammeAsync(Callback callback) {
        String programmeJson = FMApp.getFMApp()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString("user_daily_programme", "");
        if (TextUtils.isEmpty(programmeJson)) {
            fetchUserDailyData(callback);
        } else {
            callback.onResult(getProgramme());
        }
    }

    public static boolean isProgrammeEmpty() {
        String programmeJson = FMApp.getFMApp()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString("user_daily_programme", "");
        return TextUtils.isEmpty(programmeJson);
    }

    public static void saveProgramme(Programme programme) {
        FMApp.getFMApp()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("user_daily_programme", new Gson().toJson(programme, Programme.class))
                .apply();
    }

    public static void clearProgramme() {
        FMApp.getFMApp()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("user_daily_programme", "")
                .apply();
    }

    public static void fetchUserDailyData() {
        fetchUserDailyData(null);
    }

    public static void fetchUserDailyData(Callback callback) {
        FMApp appContext = FMApp.getFMApp();
        ApiTaskUtils<Programme> apiTaskUtils = new ApiTaskUtils<>(appContext);
        // The bitrate from the quality manager is read once, when the fetch starts, and sent with
        // the request.
        int kbps = appContext.getQualityManager().getOnlineKbps();
        apiTaskUtils.fetchDataFromNet(() -> appContext.getFmApi().getProgrammeUserDaily(kbps),
                programme -> {
                    // The new result overwrites the cache before the optional callback runs, so
                    // getProgramme called from the callback already sees it.
                    UserDailyCacheHelper.clearProgramme();
                    UserDailyCacheHelper.saveProgramme(programme);
                    if (callback != null) {
                        callback.onResult(programme);
                    }
                });
    }

    /**
     * The context must be an Activity, because it is cast before the screen is started. With an
     * empty cache the screen opens only from the fetch's result handler, so no fetch result means
     * no screen.
     */
    public static void goUserDailyActivity(Context context) {
        if (isProgrammeEmpty()) {
            fetchUserDailyData(programme -> {
                UIUtils.startProgrammeUserDailyActivity((Activity) context);
            });
        } else {
            UIUtils.startProgrammeUserDailyActivity((Activity) context);
        }
    }

    /**
     * Receives the programme, either read from the cache or fetched from the network.
     */
    public interface Callback {
        void onResult(Programme programme);
    }
}
