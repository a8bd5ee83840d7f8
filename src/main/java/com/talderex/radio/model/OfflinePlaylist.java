/*
 * Supplies songs for offline playback from the OfflineManager cache, one channel at a time.
 * updateChannel selects a channel and loads its songs; getNextSong then walks that list by
 * position, reloading it when it is used up and clearing it when the manager reports the channel
 * empty. require and played turn user actions and plays into history records that go to the
 * manager under a one-letter type, and require can also start playback on the radio.
 */
package com.talderex.radio.model;

import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Songs;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.service.Radio;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import priberix.log.NLog;

public class OfflinePlaylist implements Playlist {

    private static final String TAG = OfflinePlaylist.class.getSimpleName();
    private void debug(String msg) {
        NLog.v(TAG, msg);
    }

    private OfflineManager mOfflineManager;
    private CopyOnWriteArrayList<SongInfo> mPlaylist;
    private int channelId;
    private Radio mRadio;

    public OfflinePlaylist(Context context, Radio radio) {
        debug("OfflinePlaylist()");
        mPlaylist = new CopyOnWriteArrayList<SongInfo>();
        mRadio = radio;
        mOfflineManager = OfflineManager.getInstance();
    }

    /**
     * Returns the size after the reload; if the manager returns null, the previous list and
     * position are kept, so the count is that of the old list.
     */
    public int updateChannel(int cid) {
        channelId = cid;
        buildPlaylist();
        return mPlaylist.size();
    }

    private void buildPlaylist() {
        String cid = String.valueOf(channelId);
        debug("buildPlaylist() cid=" + channelId);
        List<SongInfo> result = mOfflineManager.buildPlaylist(cid);
        if (result != null) {
            // Position is reset in the same block as the contents swap, so the walk restarts at
            // the first song of the new list.
            synchronized (this) {
                position = 0;
                mPlaylist.clear();
                mPlaylist.addAll(result);
            }
        }
        debug("buildPlaylist() size=" + mPlaylist.size());
    }

    private void checkPlaylist() {
        debug("checkPlaylist() size=" + mPlaylist.size() + " position=" + position);
        // An empty cache wins over a reload: the list is dropped and next() returns null.
        // Otherwise a list that is empty or fully walked is rebuilt; for example, size 3 at
        // position 3 reloads and restarts at 0.
        if (mOfflineManager.isEmpty(String.valueOf(channelId))) {
            position = 0;
            mPlaylist.clear();
        }
        else if (empty() || isLast()) {
            buildPlaylist();
        }
    }

    /**
     * Index of the next song to hand out, from 0 up to the list size; a value equal to the size
     * means the list is used up.
     */
    private int position;
    private SongInfo next() {
        debug("next() current position=" + position);
        SongInfo ss = null;
        checkPlaylist();
        // Returns the song at position and advances it; if the reload produced nothing, null comes
        // back and position stays unchanged.
        if (!mPlaylist.isEmpty() && position < mPlaylist.size()) {
            if (!mPlaylist.isEmpty()) {
                ss = mPlaylist.get(position);
            }
            position++;
        }
        return ss;
    }

    private boolean isLast() {
        return position == mPlaylist.size();
    }

    @Override
    public boolean empty() {
        return mPlaylist.isEmpty();
    }

    @Override
    public Songs.Song getNextSong() {
        debug("getNextSong() start. current playlist: size=" + mPlaylist.size() + " position=" + position);
        for (SongInfo s : mPlaylist) {
            debug("...." + s.getInfo());
        }
        SongInfo ss = next();
        debug("getNextSong() end. song is " + (ss == null ? "" : ss.getInfo()));
        Songs.Song song = null;
        if (ss != null) {
            song = ss.getSong();
            // Flags the song as offline before returning it; a null from next() is passed through
            // as null.
            song.offline = 1;
        }
        return song;
    }

    @Override
    public Songs require(PlaylistParam param, boolean autoplay) throws ApiError, IOException {
        // Needs a song id; without one nothing is recorded and null is returned. The param's
        // channel also becomes the current channel, but the list is not rebuilt here.
        if (param != null && param.sid != null) {
            channelId = param.cid;
            String sid = param.sid;
            String type = param.type;
            int channel = param.cid;
            NLog.v(TAG, "save history: song-" + sid + "; type-" + type);
            saveHistory(sid, type, String.valueOf(channel));

            debug("require() channel=" + channel);
            // canOp is set to true whether or not autoplay goes on to start playback.
            mRadio.mRadioState.canOp = true;
            if (autoplay) {
                mRadio.play(String.valueOf(channel));
            }
        }
        // The offline mode fetches nothing, so every path of this method returns null.
        return null;    
    }

    @Override
    public void update(List<Songs.Song> newPlaylist) {
    }

    @Override
    public void played(Songs.Song song, int playTime, int channel, int prevKbps) {
        NLog.v(TAG, "played song " + song.sid + " in channel " + channel);
        // Records the play with type "p", the same route require takes for a "p" type.
        saveHistory(song.sid, "p", String.valueOf(channel));
    }

    @Override
    public boolean isOffline() {
        return true;
    }
    
    @Override
    public void stop() {
    }

    private void saveHistory(String sid, String type, String channel) {
        // A null sid or type drops the record, and a type other than p, b, r, u or s is silently
        // ignored.
        if (sid == null || type == null) {
            return;
        }
        
        if ("p".equals(type)) {
            mOfflineManager.played(sid, channel);
        }
        else if ("b".equals(type)) {
            mOfflineManager.banned(sid, channel);
        }
        else if ("r".equals(type)) {
            mOfflineManager.liked(sid, channel);
        }
        else if ("u".equals(type)) {
            mOfflineManager.unliked(sid, channel);
        }
        else if ("s".equals(type)) {
            mOfflineManager.skipped(sid, channel);
        }
    }

}
