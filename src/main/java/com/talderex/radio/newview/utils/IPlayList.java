/*
 * Contract for a play-list model that only holds data: a song list and the current song.
 */
package com.talderex.radio.newview.utils;

import java.util.List;

/**
 * 播放列表MODEL
 * MODEL只负责维护数据
 */
public interface IPlayList<T> {
    void clearCurrentSong();
    void clearSongList();
    void clear();
    List<T> getSongList();//获取当前播放列表
    T getCurrentPlaySong();//获取当前正在播放的歌
    void switchSongList(List<T> songList);//切换列表
    void addSongToList(T song);
    void setCurrentPlaySong(T song);
    /**
     * Removal is by string id, not by element.
     */
    void removeSongFromList(String id);
}
