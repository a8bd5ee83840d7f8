/*
 * Wraps a single network song entity in a new SongInfo once a remote fetch has succeeded.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.SongInfo
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.functions.Function

internal object EntityToSongInfo : Function<SongEntity, SongInfo> {
    override fun apply(t: SongEntity): SongInfo {
        return SongInfo(t)
    }
}
