/*
 * Contract for an ordered song list that a player walks by index: picking next and previous
 * positions, adding, replacing and removing songs, reading per-index track fields, and applying
 * like, unlike, ban and completion to the song at a position.
 */
package com.talderex.radio.mediaplayer;

import com.talderex.radio.apimodel.Songs;

import java.util.List;

public interface PlaybackList<T extends Songs.Song> {

    /**
     * In OfflineHeartSongPlaybackList, gotoNext can charge the current song a skip before picking,
     * while getNextPosition only picks; both return -1 when there is nothing to play.
     */
    int gotoNext(int current, boolean yield, boolean isHand);

    int getNextPosition(int current, boolean yield, boolean isHand);

    void addToPlayList(T[] list, int position, long updateTime);

    void updateSongs(T[] list);

    void setCurrentPlayList(T[] list);

    int removeFromPlayList(int start, int len);

    void retainIndex(int index);

    void updateTime(long time);

    long getUpdateTime();

    void clearCurrentPlayList();

    List<T> getCurrentPlayList();

    String getTrackUrl(int index);

    Songs.Song[] getPlayList();

    int getLength();

    String getTrackName(int index);

    String getTrackSubType(int index);

    String getAlbumName(int index);

    String getCoverUrl(int index);

    String getArtistName(int index);

    String getTrackId(int index);

    String getAlbumId(int index);

    boolean isLiked(int index);

    int findSongInfo(String uid);

    Songs.Song getSongInfo(int index);

    void setLiked(int index, boolean like);

    void clear();

    void ban(int position);

    void like(int position);

    void unLike(int position);

    String getSSid(int index);

    void complete(int position);

    boolean equals(T[] songs);

    String getRemoteTrackUrl(int index);
    int getPrevPosition(int current);
    void dump();
}
