/*
 * Keeps two process-wide pending lists of like changes: songs to add and song ids to remove.
 * addRedHeart and removeRedHeart each vibrate. Each also drops the same song from the opposite
 * list and records a click event only when the entry is new to its own list. Both then update the
 * like flag in both song caches, send a reaction event, and update the shared RedHeartSongsManager
 * set. The lists stay null until the first add or remove, and the getters return them null or
 * live.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheSearchHelper;
import com.talderex.radio.newview.utils.VibrateUtil;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.cosmos.CosmosEventSender;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RedHeartAddRemoveUtil {
    /**
     * Created on first addRedHeart; holds whole song objects so they can be cached, with at most
     * one entry per sid.
     */
    private static List<OfflineSong> songsToBeAdd;
    /**
     * Created on first removeRedHeart; holds each id at most once.
     */
    private static List<String> songsToBeRemove;

    private static String TAG = "RedHeartAddRemoveUtil";

    /**
     * Returns the live list, not a copy, or null if addRedHeart has never run, so callers that
     * mutate it change the pending state.
     */
    public static List<OfflineSong> getRedHeartSongsToBeAdd() {
        LogUtils.e(TAG, "getRedHeartSongsToBeAdd:" + songsToBeAdd);
        return songsToBeAdd;
    }

    public static List<String> getRedHeartSongIdsToBeRemove() {
        LogUtils.e(TAG, "getRedHeartSongIdsToBeRemove:" + songsToBeRemove);
        return songsToBeRemove;
    }

    /**
     * Clears in place instead of nulling, so lists already handed out by the getters also become
     * empty.
     */
    public static void reset() {
        if (songsToBeAdd != null) {
            songsToBeAdd.clear();
        }
        if (songsToBeRemove != null) {
            songsToBeRemove.clear();
        }
    }

    public static void addRedHeart(OfflineSong song) {
        if (song != null) {
            VibrateUtil.vibrateDefault();

            if (songsToBeAdd == null) {
                songsToBeAdd = new ArrayList<>();
            }

            // Duplicates are found by sid, so a different song object with the same sid counts as
            // already added.
            boolean alreadyAdd = false;
            for (OfflineSong _song: songsToBeAdd) {
                if (_song.sid.equals(song.sid)) {
                    alreadyAdd = true;
                }
            }
            if (!alreadyAdd) {
                songsToBeAdd.add(song);
                // The whole pending list is passed each time, so earlier pending songs are offered
                // to the cache again along with the new one.
                SongCacheHelper.insertMultiIfNotExist(songsToBeAdd);

                // 收藏数据回传
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("redheart_content", "单曲");// 收藏内容
                jsonObject.addProperty("id", song.sid);// 收藏对象id
                jsonObject.addProperty("redheart_type", "红心");// 收藏类型
                StaticsUtils.recordEvent(FMApp.getFMApp(), "redheart_click", jsonObject);
            }

            // A like cancels a pending unlike of the same id: removeRedHeart("42") then
            // addRedHeart(song 42) leaves songsToBeAdd=[42] and songsToBeRemove=[].
            boolean songToBeRemoveExisted = songsToBeRemove != null && !songsToBeRemove.isEmpty();
            if (songToBeRemoveExisted) {
                String songId = song.sid;
                for (String songIdToBeRemove: songsToBeRemove) {
                    if (songId.equals(songIdToBeRemove)) {
                        // The break is required: continuing the for-each after removing from the
                        // list would throw ConcurrentModificationException.
                        songsToBeRemove.remove(songIdToBeRemove);
                        break;
                    }
                }
            }

            // Runs even when the song was already pending, so cache flags and the manager are
            // reapplied on every call.
            updateRedHeartStateInDatabaseIfExist(song.sid, true);

            RedHeartBasic redHeartBasic = new RedHeartBasic(song.sid, song.updateTime);
            RedHeartSongsManager.Companion.getInstance().addRedHeartBasic(redHeartBasic);
            LogUtils.e(TAG, "addRedHeart()->songsToBeAdd:" + songsToBeAdd);
            LogUtils.e(TAG, "addRedHeart()->songsToBeRemove:" + songsToBeRemove);
        }
    }

    public static void removeRedHeart(String sid) {
        VibrateUtil.vibrateDefault();
        if (songsToBeRemove == null) {
            songsToBeRemove = new ArrayList<>();
        }
        if (!songsToBeRemove.contains(sid)) {
            songsToBeRemove.add(sid);

            // 取消收藏数据回传
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("redheart_content", "单曲");// 收藏内容
            jsonObject.addProperty("id", sid);// 收藏对象id
            jsonObject.addProperty("redheart_type", "取消红心");// 收藏类型
            StaticsUtils.recordEvent(FMApp.getFMApp(), "redheart_click", jsonObject);
        }

        // Symmetric to addRedHeart: an unlike drops a pending like, so add then remove of 42
        // leaves songsToBeAdd=[] and songsToBeRemove=[42].
        boolean redHeartAddListExisted = songsToBeAdd != null && !songsToBeAdd.isEmpty();
        if (redHeartAddListExisted) {
            for (OfflineSong song: songsToBeAdd) {
                if (song.sid.equals(sid)) {
                    // The break again keeps the for-each from advancing after the list was
                    // modified.
                    songsToBeAdd.remove(song);
                    break;
                }
            }
        }

        updateRedHeartStateInDatabaseIfExist(sid, false);

        RedHeartSongsManager.Companion.getInstance().removeRedHeartBasicById(sid);

        LogUtils.e(TAG, "removeRedHeart()->songsToBeAdd:" + songsToBeAdd);
        LogUtils.e(TAG, "removeRedHeart()->songsToBeRemove:" + songsToBeRemove);
    }

    /**
     * Cache rows are updated only for a non-empty sid, but the reaction event is sent in every
     * case.
     */
    public static void updateRedHeartStateInDatabaseIfExist(String sid, boolean redHeart) {
        if (sid != null && !sid.isEmpty()) {
            SongCacheHelper.updateLikeState(sid, redHeart);
            SongCacheSearchHelper.updateLikeState(sid, redHeart);
        }
        CosmosEventSender.getInstance().sendUserReactionRecording(sid, redHeart);
    }
}
