/*
 * Maps a list of network song entities to SongInfo objects one for one; an empty list gives an
 * empty list.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.SongInfo
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.functions.Function

internal object EntityListToSongInfoList : Function<List<SongEntity>, List<SongInfo>> {
    override fun apply(t: List<SongEntity>): List<SongInfo> {
        return t.map { SongInfo(it) }
    }
}
