package com.talderex.radio.manager

import com.talderex.radio.apimodel.Songs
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
     * A later put for the same sid overwrites its type, and the whole map is saved after every
     * call.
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

    fun initSongsPlaySource() {
        // The in-memory map is replaced only when something is stored; otherwise it keeps its
        // current entries.
        if (PlaySourcePreUtils.getSongsPlaySource() == null) return
        map.clear()
        map.putAll(PlaySourcePreUtils.getSongsPlaySource()!!)
    }

    fun clear() {
        map.clear()
        PlaySourcePreUtils.clearSongsPlaySource()
    }

    /**
     * Changes memory only; the store catches up on the next put or clear.
     */
    fun remove(vararg song: Songs.Song) {
        for (song1 in song) {
            map.remove(song1.sid)
        }
    }

    /**
     * An unknown sid or an unlisted type gives "". Some types share one code, for example 1 and 7
     * both give "n".
     */
    fun getPlaySourceBySongId(songId: String): String {

        return when(map[songId]){
            0->"k"//"虚拟"频道源
            2->"z"//合辑
            1, 7->"n"//"手机里的歌"源
            4->"p"
            20->"i"
            3, 8->"r"
            14->"d"//活动频道源
            15->"a"//精选频道源
            12->"s"//红心歌单源 服务端给的  私人歌单源
            13->"b"//广播
            10->"h"
            11->"x"
            17->"m"//模式类型
            18->"u"//其他用户类型
            16->"y"//乐谱
            21->"q"
            9->"c"
            else->""
        }
    }
}
