/*
 * Persists liked song ids as one comma-joined string under a single SharedPreferences key and
 * reads them back by splitting on commas. appendRedHeartId and removeRedHeartId each read the
 * whole list, edit it, write it all back and then send a reaction event. saveRedHeartIds and
 * saveRedHeartIdsByRedHeartBasic replace the stored list wholesale without sending events.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.cosmos.CosmosEventSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RedHeartIdUtils {
    private static final String RED_HEART_IDS = "RED_HEART_IDS";
    private static String TAG = "RedHeartIdUtils";

    public static String getLocalRedHeartIdStrings() {
        return SharedPreferenceUtils.getString(FMApp.getFMApp().getApplicationContext(), RED_HEART_IDS, "");
    }

    /**
     * The isEmpty check matters because "".split(",") yields one empty string, which would
     * otherwise appear as a blank id. The ArrayList copy is mutable, unlike the fixed-size
     * Arrays.asList view, so callers can add and remove.
     */
    public static List<String> getLocalRedHeartIdList() {
        String localIdsString =
                SharedPreferenceUtils.getString(FMApp.getFMApp().getApplicationContext(), RED_HEART_IDS, "");
        List<String> ids = new ArrayList<>();
        if (!localIdsString.isEmpty()) {
            ids.addAll(Arrays.asList(localIdsString.split(",")));
        }

        return ids;
    }

    /**
     * Stores an empty string, which later reads turn into an empty list.
     */
    public static void clear() {
        saveRedHeartIds(new ArrayList<String>());
    }

    public static void appendRedHeartId(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        List<String> ids = RedHeartIdUtils.getLocalRedHeartIdList();
        if (ids == null) {
            ids = new ArrayList<>();
        }

        // New ids go to the front, so stored order is newest first: with "b,c" stored, appending
        // "a" gives "a,b,c", and appending "c" leaves it unchanged. The event is still sent in
        // both cases.
        if (!ids.isEmpty()) {
            if (!ids.contains(id)) {
                ids.add(0, id);
            }
        } else {
            ids.add(0, id);
        }
        RedHeartIdUtils.saveRedHeartIds(ids);
        CosmosEventSender.getInstance().sendUserReactionRecording(id, true);
    }

    public static void removeRedHeartId(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        List<String> ids = RedHeartIdUtils.getLocalRedHeartIdList();
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Removing through the iterator lets every copy of the id go in one pass without a
        // ConcurrentModificationException.
        Iterator<String> iterator = ids.listIterator();
        String localId;
        while (iterator.hasNext()) {
            localId = iterator.next();
            if (localId.equals(id)) {
                iterator.remove();
            }
        }
        // Writes back and sends the unlike event even when no id matched.
        RedHeartIdUtils.saveRedHeartIds(ids);
        CosmosEventSender.getInstance().sendUserReactionRecording(id, false);
    }

    public static void saveRedHeartIds(List<String> ids) {
        if (ids == null) {
            return;
        }
        // An empty list joins to "", which reads back as an empty list.
        String idsString = TextUtils.join(",", ids);
        LogUtils.e(TAG, "saveRedHeartIds()->ids:" + idsString);
        SharedPreferenceUtils.putString(FMApp.getFMApp().getApplicationContext(), RED_HEART_IDS, idsString);
    }

    /**
     * Null entries are skipped, and the order of the input list is kept.
     */
    public static void saveRedHeartIdsByRedHeartBasic(List<RedHeartBasic> redHeartBasicList) {
        if (redHeartBasicList == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (RedHeartBasic redHeartBasic: redHeartBasicList) {
            if (redHeartBasic != null) {
                ids.add(redHeartBasic.sid);
            }
        }
        saveRedHeartIds(ids);
    }
}
