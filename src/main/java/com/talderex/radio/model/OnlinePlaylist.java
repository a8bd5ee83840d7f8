/*
 * Serves songs for online playback from a list that the caller fetches with require and then
 * passes to update. getNextSong advances an index that starts at -1, and empty reports true once
 * no song remains after the current one. played reports each play to the FM API on the calling
 * thread and only logs network and API errors.
 */
package com.talderex.radio.model;

import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.api.FMApi;
import com.talderex.fm.model.Songs;
import com.talderex.radio.FmApp;
import com.talderex.radio.api.ApiWrapper;
import com.talderex.radio.service.Radio;

import java.io.IOException;
import java.util.List;

import priberix.log.NLog;

public class OnlinePlaylist implements Playlist {

    private static final String TAG = OnlinePlaylist.class.getSimpleName();
    
    private Context mContext;
    private List<Songs.Song> mPlaylist;
    private int mTotal;
    private int mIndex;

    public OnlinePlaylist(Context context, Radio radio) {
        mContext = context;
        reset();
    }

    public void reset() {
        // -1 means no song has been handed out yet, so the first getNextSong returns index 0.
        mIndex = -1;
        mTotal = 0;
        mPlaylist = null;
    }

    @Override
    public boolean empty() {
        // True once the song just returned is the last one; for example, total 3 gives false at
        // index -1 and true at index 2.
        return mPlaylist == null || mTotal == 0 || mIndex >= mTotal - 1;
    }

    @Override
    public Songs.Song getNextSong() {
        ++mIndex;
        // The index is incremented even past the end, so further calls keep returning null until
        // update resets it.
        return ((mTotal > 0 && mIndex > -1 && mIndex < mTotal)) ? mPlaylist.get(mIndex) : null;
    }

    @Override
    public Songs require(PlaylistParam param, boolean autoplay) throws ApiError, IOException {
        // Only fetches: autoplay is not used, and the result is not stored until the caller passes
        // it to update.
        return ApiWrapper.getPlaylist(param);
    }

    @Override
    public void update(List<Songs.Song> newPlaylist) {
        reset();
        mPlaylist = newPlaylist;
        // Needs a non-null list because size() is read at once; the list is kept by reference, so
        // later changes by the caller show up here.
        mTotal = mPlaylist.size();
    }

    public String info() {
        StringBuffer s = new StringBuffer("");
        s.append("\n==================\n");
        s.append("mTotal: " + mTotal + "\n");
        s.append("index: " + mIndex + "\n");
        if (mTotal > 0) {
            s.append("\n songs :\n");
            s.append("\n song_id\tartist\ttitle\tlike\n");
            // Each row is caught separately, so one bad entry does not stop the rest of the dump.
            for (int i = 0; i < mTotal; i++) {
                try {
                    Songs.Song ss = mPlaylist.get(i);
                    s.append(ss.sid);s.append("\t");
                    s.append(ss.artist);s.append("\t");
                    s.append(ss.title);s.append("\t");
                    s.append(ss.like);s.append("\n");
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        }
        s.append("==================\n");
        return s.toString();
    }


    private void reportPlayedSync(Songs.Song song, int playTime, int channel, int prevKbps) {
        if (song == null || song.sid == null) {
            return;
        }
        
        String sid = song.sid;
        // Converts milliseconds to seconds; for example, 183500 becomes 183.5.
        float pt = playTime / 1000f;
        int pb = prevKbps;
        // The current quality setting's kbps is sent along with the caller's previous kbps.
        int kbps = FmApp.getQualityManager(mContext).getQualityType().kbps();
        FmApp app = ((FmApp)mContext.getApplicationContext());
        FMApi fmApi = app.getFmApi();

        try {
            // Blocks on the network on the caller's thread; IOException and ApiError are only
            // logged, so the caller never learns that a report failed.
            fmApi.reportPlayed(sid, channel, pt, pb, kbps, "radio_android", "625");
            NLog.d(TAG, "report:" + song.sid);
        } catch (IOException e) {
            e.printStackTrace();
            NLog.d(TAG, "report fail:");
        } catch (ApiError apiError) {
            apiError.printStackTrace();
            NLog.d(TAG, "report fail:");
        }

    }

    @Override
    public void played(Songs.Song song, int playTime, int channel, int prevKbps) {
        // song must not be null, because it is read for this log line before the null check in
        // reportPlayedSync.
        NLog.v(TAG, "played song " + song.sid + " in channel " + channel);
        reportPlayedSync(song, playTime, channel, prevKbps);
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public void stop() {
        NLog.v(TAG, "stop");
    }

}
