/*
 * Error handler for a failed cache lookup: it ignores the error, reads the song from the database
 * on the io scheduler, and if that read also fails, hands off to the network fetch.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class DbFallback(
    private val repository: SongInfoRepository,
    private val id: Long,
    private val type: SongType
) : Function<Throwable, SingleSource<SongInfo>> {
    override fun apply(t: Throwable): SingleSource<SongInfo> {
        return repository.fromDB(id, type).subscribeOn(Schedulers.io())
            .onErrorResumeNext(NetFallback())
    }

    /**
     * Inner so that it reuses the outer repository, id and type; the database error itself is
     * discarded.
     */
    private inner class NetFallback : Function<Throwable, SingleSource<SongInfo>> {
        override fun apply(t: Throwable): SingleSource<SongInfo> {
            return repository.fromNet(id, type)
        }
    }
}
