/*
 * Takes the first entity from a remote query result for one song; an empty list throws
 * SongNotFoundException tagged REMOTE, and any extra entries are ignored.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.functions.Function

internal class FirstOrNot(private val id: Long, private val type: SongType) : Function<List<SongEntity>, SongEntity> {
    override fun apply(t: List<SongEntity>): SongEntity {
        return t.getOrNull(0)
            ?: throw SongInfoRepository.SongNotFoundException(
                id,
                type,
                SongInfoRepository.Source.REMOTE
            )
    }
}
