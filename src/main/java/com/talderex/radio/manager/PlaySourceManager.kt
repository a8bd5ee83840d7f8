/*
 * Remembers, for each song id, the kind of playlist the song was queued from and turns it into a
 * one-letter source code. One shared instance holds the map. put records entries and writes the
 * whole map out through PlaySourcePreUtils, and initSongsPlaySource reloads it. clear empties both
 * memory and storage. remove edits only memory, so a removal is stored only when the next put
 * saves the map.
 */
package com.talderex.radio.manager

import com.talderex.radio.apimodel.Songs
import com.talderex.radio.mediaplayer.MediaPlaybackService
import com.talderex.radio.newview.utils.PlaySourcePreUtils

class PlaySourceManager private constructor() {
    private var map = HashMap<String, Int>()
    private var singleSongMap = HashMap<String, Int>()


    companion object {
        val instance: PlaySourceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PlaySourceManager()
        }
    }


    /**
     * A later put for the same sid overwrites the earlier type. Null songs and empty sids are
     * skipped.
     */
    fun put(songs: List<Songs.Song?>, playListType: Int) {
        for (song in songs) {
            if (song != null && song.sid.isNotEmpty())
                map.put(song.sid, playListType)
        }
        saveSongsPlaySource()
    }

    private fun saveSongsPlaySource() {
        PlaySourcePreUtils.saveSongsPlaySource(map)
    }

    /**
     * When nothing is stored, the method returns without touching the map, so any in-memory
     * entries survive.
     */
    fun initSongsPlaySource() {
        if (PlaySourcePreUtils.getSongsPlaySource() == null) return
        map.clear()
        map.putAll(PlaySourcePreUtils.getSongsPlaySource()!!)
    }

    fun clear() {
        map.clear()
        PlaySourcePreUtils.clearSongsPlaySource()
    }

    fun remove(vararg song: Songs.Song) {
        for (song1 in song) {
            map.remove(song1.sid)
        }
    }

    /**
     * An unknown song id, or a type with no case here, yields "". Some types share a letter, for
     * example PROGRAMME and COLLECT_PROGRAMME both give "n".
     */
    fun getPlaySourceBySongId(songId: String): String {

        return when(map[songId]){
            MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL->"k"//"虚拟"频道源
            MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL->"z"//合辑
            MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME->"n"//"手机里的歌"源
            MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME->"p"
            MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG->"i"
            MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG, MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE->"r"
            MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY->"d"//活动频道源
            MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE->"a"//精选频道源
            MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE->"s"//红心歌单源 服务端给的  私人歌单源
            MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE->"b"//广播
            MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART->"h"
            MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE->"x"
            MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE->"m"//模式类型
            MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE->"u"//其他用户类型
            MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY->"y"//乐谱
            MediaPlaybackService.PLAYBACKLIST_TYPE_MY_UNBAN_HISTORY->"q"
            MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE->"c"
            else->""
        }
    }
}
