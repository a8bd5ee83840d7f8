/*
 * Looks up a song in the shared SongCache by id and type when called, throwing
 * SongNotFoundException tagged CACHE on a miss so that a Single built from it can fall back.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.SongCache
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import java.util.concurrent.Callable

internal class CacheCallable(
    private val id: Long,
    private val type: SongType
) : Callable<SongInfo> {
    override fun call(): SongInfo {
        return SongCache.instance().find(id, type)
            ?: throw SongInfoRepository.SongNotFoundException(
                id,
                type,
                SongInfoRepository.Source.CACHE
            )
    }
}
