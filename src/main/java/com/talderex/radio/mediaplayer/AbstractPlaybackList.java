/*
 * Holds a playlist as an array plus a live-entry count, and answers the playback service's
 * questions about it: which index plays next or before, and each entry's title, ids, URLs, artist,
 * album, cover and like flag. Entries at or beyond mPlayListLen count as absent, so insertion,
 * removal, retainIndex and clear move references and adjust the count rather than resizing the
 * array. Subclasses supply the array's growth through ensurePlayListCapacity, which addToPlayList
 * calls before writing. Choosing the next index reads the list type from ServiceUtils and a stored
 * play order, and skips entries whose status is not 0. A separate currentPlayList is kept and
 * replaced wholesale by setCurrentPlayList.
 */
package com.talderex.radio.mediaplayer;

import android.text.TextUtils;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class AbstractPlaybackList<T extends Songs.Song> implements PlaybackList<T> {

    private String TAG = getClass().getName();
    protected int mPlayListLen = 0; // number of entries in mPlaylist
    /**
     * Backing array; its length may exceed mPlayListLen, and slots past the count can still hold
     * old references after removals. updateSongs replaces it outright and sets the count to the
     * array's full length.
     */
    protected T[] mPlayList;
    /**
     * Kept apart from mPlayList: setCurrentPlayList refills it, and no index-based method reads
     * it.
     */
    protected List<T> currentPlayList;
    /**
     * Set from the sourceId given to addToPlayList, or directly through updateTime(long); read
     * back by getUpdateTime.
     */
    protected long updateTime;

    /**
     * Must leave mPlayList able to hold at least size entries, with the first mPlayListLen
     * preserved; addToPlayList writes up to index size - 1 right after calling it.
     */
    protected abstract void ensurePlayListCapacity(int size);

    @Override
    public int getLength() {
        synchronized (this) {
            // A null array reports 0 even if the count was set earlier.
            if (mPlayList == null) {
                return 0;
            }
            return mPlayListLen;
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            if (mPlayList == null)
                return;
            // Only the count resets. The array is kept, so later inserts reuse it, and every
            // per-position getter returns null until entries are added.
            mPlayListLen = 0;
        }
    }

    @Override
    public void updateSongs(T[] songs){
        // Every element of songs becomes live; songs must not be null, since its length is read.
        mPlayList = songs;
        mPlayListLen = songs.length;
    }

    @Override
    public T[] getPlayList() {
        return mPlayList;
    }

    @Override
    public int getNextPosition(int position, boolean ff, boolean isAuto) {
        synchronized (this) {
            if (mPlayList == null) {
                return -1;
            }
            // Channel lists never get a next index from here; -1 is returned before the play order
            // is read.
            if (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL) {
                return -1;
            }
            
            // Order 0 or 1, or any order on an offline personal list, uses getDefaultPosition;
            // order 2 uses the branch below; any other value yields -1.
            int playOrder = SharePreferenceForSongListPlayOrder.getInstance().getOrder();
            if (playOrder == 0
                    || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE
                    || playOrder == 1) {
                return getDefaultPosition(ff, position);
            }
            if (playOrder == 2) {
                // 如果是手动切歌不做处理
                if (!isAuto || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL) {
                    return position;
                }
                // 如果播放的是当前播放列表的最后一首
                if (position >= mPlayListLen - 1) {
                    // From the last entry, order 2 starts over at 0; the status loop below is not
                    // applied to that case.
                    return 0;
                }
                // 跳过 status 不为 0 的歌曲
                int next = position + 1;
                // Wraps to index 0 after the last live entry and returns once it reaches a song
                // with status 0, or -1 once every live entry has been checked without one.
                int checked = 0;
                // For example, with length 4, position 1, entry 2 with status not 0 and entry 3
                // with status 0, next goes from 2 to 3 with checked at 1, so 3 is returned.
                while (mPlayList[next].status != 0) {
                    if (++checked >= mPlayListLen) {
                        return -1;
                    }
                    if (next >= mPlayListLen - 1) {
                        next = 0;
                    } else {
                        next++;
                    }
                }
                return next;
            }
            return -1;
        }
    }

    /**
     * With ff, the end of the list wraps to the first playable song; without ff, the end yields -1
     * so playback stops. Either way, songs whose status is not 0 are skipped, and -1 comes back
     * when no live song has status 0. For example, with length 5, position 2, songs 3 and 4 not 0
     * and song 0 at 0, the result is 0.
     */
    private int getDefaultPosition(boolean ff, int position) {
        // All three loops share one pattern: start at a candidate, advance with a wrap after index
        // mPlayListLen - 1, and give up after mPlayListLen misses.
        if (ff) {
            // 如果是最后一首
            if (position >= mPlayListLen - 1) {
                // Scanning starts at 0 itself, so index 0 is returned when its status is 0.
                int next = 0;
                int checked = 0;
                while (mPlayList[next].status != 0) {
                    if (++checked >= mPlayListLen) {
                        return -1;
                    }
                    if (next >= mPlayListLen - 1) {
                        next = 0;
                    } else {
                        next++;
                    }
                }
                return next;
            }
            // 跳过 status 不为 0 的歌曲
            int next = position + 1;
            int checked = 0;
            while (mPlayList[next].status != 0) {
                if (++checked >= mPlayListLen) {
                    return -1;
                }
                if (next >= mPlayListLen - 1) {
                    next = 0;
                } else {
                    next++;
                }
            }
            return next;
        }
        // 如果是最后一首
        if (position >= mPlayListLen - 1) {
            return -1;
        }
        // 跳过 status 不为 0 的歌曲
        int next = position + 1;
        int checked = 0;
        while (mPlayList[next].status != 0) {
            if (++checked >= mPlayListLen) {
                return -1;
            }
            if (next >= mPlayListLen - 1) {
                next = 0;
            } else {
                next++;
            }
        }
        return next;
    }

    /**
     * Draws random indices until one differs from position and has status 0; with one entry or
     * none, position comes back unchanged.
     */
    private int getRandomPosition(int position) {
        int nextPostion = position;
        Random rand = new Random();
        if (mPlayListLen > 1) {
            while (nextPostion == position
                    || mPlayList[nextPostion].status != 0) {
                nextPostion = rand.nextInt(mPlayListLen);
            }
        }
        return nextPostion;
    }

    @Override
    public int gotoNext(int position, boolean force, boolean isAuto) {
        // Passes force as ff, so under order 0 or 1 a forced skip wraps at the end while an
        // unforced one returns -1.
        return getNextPosition(position, force, isAuto);
    }

    @Override
    public int getPrevPosition(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return -1;
            }
            // Indices 1 to length - 1 step back by one, while 0 and any out-of-range position wrap
            // to the last index; for example, length 5 and position 0 give 4. Status is not
            // checked here, and an empty list gives -1.
            if (position > 0 && position < mPlayListLen) {
                return position - 1;
            } else{
                return mPlayListLen - 1;
            }
        }
    }

    @Override
    public void addToPlayList(T[] list, int position, long sourceId) {
        synchronized (this) {
            int addlen = list.length;
            // A negative position means replace: the count drops to 0 and the new songs go in from
            // index 0.
            if (position < 0) {
                mPlayListLen = 0;
                position = 0;
            }
            // Capacity for the old plus the new entries is requested before any element moves.
            ensurePlayListCapacity(mPlayListLen + addlen);

            // A position past the end turns the insert into an append.
            if (position > mPlayListLen) {
                position = mPlayListLen;
            }

            int tailsize = mPlayListLen - position;

            // Tail elements move addlen slots right, last one first, so none is overwritten before
            // it is copied. For example, inserting [X,Y] at 1 into [A,B,C] moves C to 4 and B to
            // 3, then writes X and Y, giving [A,X,Y,B,C] with count 5.
            for (int i = tailsize; i > 0; i--) {
                mPlayList[position + i - 1 + addlen] = mPlayList[position + i - 1];
            }

            for (int i = 0; i < addlen; i++) {
                mPlayList[position + i] = list[i];
            }
            mPlayListLen += addlen;
            // The sourceId of the latest insertion becomes the update time.
            updateTime = sourceId;
        }
    }

    @Override
    public int removeFromPlayList(int first, int last) {
        synchronized (this) {
            // The range is inclusive, and an inverted range removes nothing; after this check,
            // first and last are clamped to 0 and length - 1.
            if (last < first) {
                return 0;
            }
            if (first < 0) {
                first = 0;
            }
            if (last >= mPlayListLen) {
                last = mPlayListLen - 1;
            }

            // For example, with length 5, first 1 and last 2, two entries are removed: entries 3
            // and 4 move into slots 1 and 2, leaving length 3, while old references stay in slots
            // 3 and 4.
            int numToRemove = last - first + 1;
            int movecount = mPlayListLen - last - 1;
            for (int i = 0; i < movecount; i++) {
                mPlayList[first + i] = mPlayList[last + 1 + i];
            }
            mPlayListLen -= numToRemove;
            return numToRemove;
        }
    }

    @Override
    public void retainIndex(int index) {
        synchronized (this) {
            if (index < 0 || index >= mPlayListLen) {
                return;
            }
            // Moves the kept song to slot 0 and shrinks the count to 1; an out-of-range index
            // leaves the list untouched.
            mPlayList[0] = mPlayList[index];
            mPlayListLen = 1;
            return;
        }
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void updateTime(long time) {
        updateTime = time;
    }

    @Override
    public String getTrackName(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].title;
            }
        }
    }

    @Override
    public String getTrackId(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].sid;
            }
        }
    }

    @Override
    public String getTrackUrl(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                String url ;
                // A cached offline copy wins when it has a non-empty local URL; otherwise, or with
                // no cache entry, the song's own url is returned.
                OfflineSong offlineSong = SongCacheHelper.get(mPlayList[position].sid);
                if (offlineSong != null) {
                    url = offlineSong.localUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = mPlayList[position].url;
                    }
                } else {
                    url = mPlayList[position].url;
                }

                return url;
            }
        }
    }
    
    @Override
    public String getRemoteTrackUrl(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                // Always the song's own url, without consulting the offline cache that getTrackUrl
                // checks.
                return mPlayList[position].url;
            }
        }
    }

    @Override
    public String getTrackSubType(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].subtype;
            }
        }
    }

    @Override
    public String getArtistName(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].artist;
            }
        }
    }

    @Override
    public String getAlbumName(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].albumtitle;
            }
        }
    }

    @Override
    public String getAlbumId(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].aid;
            }
        }
    }
    
    @Override
    public String getSSid(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].ssid;
            }
        }
    }

    @Override
    public boolean isLiked(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return false;
            }
            if (position < 0 || position >= mPlayListLen) {
                return false;
            } else {
                return mPlayList[position].isLike();
            }
        }
    }
    
    @Override
    public void setLiked(int position, boolean bLiked) {
        synchronized (this) {
            if (mPlayList == null) {
                return;
            }
            if (position < 0 || position >= mPlayListLen) {
                // do nothing
            } else {
                // Writes 1 or 0 into like, the same field that like() and unLike() set.
                if (bLiked) {
                    mPlayList[position].like = 1;
                } else {
                    mPlayList[position].like = 0;
                }
            }
        }
    }

    @Override
    public String getCoverUrl(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position].pictureUrl();
            }
        }
    }

    @Override
    public T getSongInfo(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return null;
            }
            if (position < 0 || position >= mPlayListLen) {
                return null;
            } else {
                return mPlayList[position];
            }
        }
    }

    @Override
    public boolean equals(Songs.Song[] songs) {
        // This overload takes an array, not Object, so it plays no part in Object.equals. The
        // lists match when the counts agree and each live index has the same sid (two nulls count
        // as equal through TextUtils.equals) and the same like value; other fields are ignored.
        if (songs == null) {
            return false;
        }
        int len = songs.length;
        if (len != mPlayListLen)
            return false;
        for (int i = 0; i < len; i++) {
            if (!TextUtils.equals(songs[i].sid, mPlayList[i].sid)) { 
                return false;
            }
            if (songs[i].like != mPlayList[i].like) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dump() {
        if (mPlayList == null) {
            LogUtils.d("MediaPlaybackService", "mPlayList is null");
        } else {
            LogUtils.d("MediaPlaybackService", "mPlayList length:" + mPlayListLen);
            // Walks the whole array rather than the first mPlayListLen entries, so spare capacity
            // and slots left after removals also print, null ones as "song is null".
            for (T song : mPlayList) {
                if (song == null) {
                    LogUtils.d("MediaPlaybackService", "song is null");
                } else {
                    LogUtils.d("MediaPlaybackService", "sid:" + song.sid + ", name:" + song.title);
                }
            }
        }
    }

    /**
     * No action at this level; subclasses may override it, as with complete below.
     */
    @Override
    public void ban(int position) {

    }

    @Override
    public void complete(int position) {

    }

    @Override
    public int findSongInfo(String sid) {
        synchronized (this) {
            if (mPlayList == null) {
                return -1;
            }
            for (int i = 0; i < mPlayListLen; i++) {
                // Returns the first live index whose sid matches; sid must not be null, since
                // equals is called on it.
                if (sid.equals(mPlayList[i].sid)) {
                    return i;
                }
            }
            return -1;
        }
    }
    @Override
    public void like(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return;
            }
            if (position < 0 || position >= mPlayListLen) {
                return;
            } else {
                mPlayList[position].like = 1;
            }
        }
    }
    @Override
    public void unLike(int position) {
        synchronized (this) {
            if (mPlayList == null) {
                return;
            }
            if (position < 0 || position >= mPlayListLen) {
                return;
            } else {
                mPlayList[position].like = 0;
            }
        }
    }

    @Override
    public List<T> getCurrentPlayList() {
        return currentPlayList;
    }

    @Override
    public void setCurrentPlayList(T[] list) {
        // A null list leaves the previous contents in place.
        if (list == null) return;
        // Created on first use, then emptied and refilled, so the object returned by
        // getCurrentPlayList stays the same and shows the new contents.
        if (currentPlayList == null) {
            currentPlayList = new ArrayList<>();
        }
        clearCurrentPlayList();
        currentPlayList.addAll(Arrays.asList(list));
    }

    @Override
    public void clearCurrentPlayList() {
        if (currentPlayList == null) return;
        currentPlayList.clear();
    }
}
