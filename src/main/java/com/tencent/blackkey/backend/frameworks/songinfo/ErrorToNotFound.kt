/*
 * Replaces any error from a remote query with a SongNotFoundException tagged REMOTE for the given
 * id and type; the original error is not kept as its cause.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ErrorToNotFound(private val id: Long, private val type: SongType) : Function<Throwable, SingleSource<SongEntity>> {
    override fun apply(t: Throwable): SingleSource<SongEntity> = Single.error(SongInfoRepository.SongNotFoundException(
        id,
        type,
        SongInfoRepository.Source.REMOTE
    ))
}
