package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.backend.frameworks.songinfo.event.SongEventSource
import com.tencent.blackkey.common.frameworks.moduler.IConfig
import com.tencent.component.song.persistence.SongDatabase
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.Single

/**
 * What the song info repository needs from the app: the song database, a signal that songs
 * changed elsewhere (so they are fetched again), and the server's song info for a set of songs.
 */
interface SongInfoConfig : IConfig {
    fun database(): SongDatabase

    fun songChanges(): SongEventSource

    fun querySong(queries: List<SongQuery>): Single<List<SongEntity>>
}
