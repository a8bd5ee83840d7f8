/*
 * Static helpers that get the shared FMApi from the FmApp singleton and call it to upload play
 * records, fetch offline and online playlists, and fetch user info. Three of them catch
 * IOException and ApiError, print the trace and return false or null. getPlaylist instead lets
 * both exceptions reach its caller. Both playlist calls take their bitrate from FmApp's quality
 * manager; the offline call uses its offline quality setting.
 */
package com.talderex.radio.api;

import com.talderex.radio.model.QualityType;
import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.FmApp;
import com.talderex.fm.model.Songs;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.model.PlaylistParam;
import com.talderex.radio.model.SongInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import priberix.log.NLog;

public final class ApiWrapper {
    private static final String TAG = ApiWrapper.class.getSimpleName();

    // Upload play records
    public static boolean uploadPlayRecords(Context context, String records) {
        FmApp app = FmApp.getInstance();
        FMApi fmApi = app.getFmApi();
        boolean result = false;
        try {
            fmApi.uploadPlayRecords(records);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns null, not an empty list, when the request fails or the response has no songs, so
     * callers must check for null. Otherwise each Songs.Song is wrapped in a SongInfo, in response
     * order.
     */
    public static List<SongInfo> getOfflinePlaylist(int cid) {
        FmApp app = FmApp.getInstance();
        FMApi fmApi = app.getFmApi();
        QualityType type = FmApp.getQualityManager(app).getOfflineQualityType();
        int kbps = type.kbps();
        NLog.d(TAG, "offline download kbps:" + kbps);
        List<SongInfo> songinfos = null;
        String app_name = "radio_android";
        String version = "625";
        try {
            Songs songs = fmApi.getOfflinePlaylist(cid, kbps, app_name, version);
            if (songs != null && songs.song != null && songs.song.size() > 0) {
                NLog.d(TAG, "download songs:" + songs.song.size());
                songinfos = new ArrayList<SongInfo>();
                for (Songs.Song mSong: songs.song) {
                    SongInfo songinfo = new SongInfo(mSong);
                    songinfos.add(songinfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return songinfos;
    }

    // get playlist
    public static Songs getPlaylist(PlaylistParam pp) throws ApiError, IOException {
        FmApp app = FmApp.getInstance();
        FMApi fmApi = app.getFmApi();
        String type = pp.type;
        int channel = pp.cid;
        String sid = pp.sid == null ? "" : pp.sid;
        float pt = pp.pt;
        int pb = pp.pb;
        int kbps = FmApp.getQualityManager(app).getQualityType().kbps();
        String formats = pp.formats;
        String start = pp.start;
        String app_name = "radio_android";
        String version = "625";
        return fmApi.getPlaylist(type, sid, channel, pt, pb, kbps, formats, start, app_name, version);
    }

    // get user information
    public static User getUserInfo() {
        FmApp app = FmApp.getInstance();
        FMApi fmApi = app.getFmApi();
        User user = null;
        try {
            user = fmApi.getUserInfo();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ApiError e) {
            e.printStackTrace();
        }
        return user;
    }

}
