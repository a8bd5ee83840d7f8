/*
 * Supplies the song framework's database, song-change events and the server lookup of song info.
 * onCreated must run before database() or a songChanges() observer is used, since both read the
 * lateinit context. querySong sends ids and types as parallel arrays to one module method and
 * unwraps the songs list.
 */
package com.tencent.blackkey.backend.adapters.songinfo

import androidx.room.Room
import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.network.ModuleRequester
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongQuery
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongEventSource
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongsChangedEvent
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.persistence.SongDatabase
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The app's SongInfoConfig: the songs are stored in the "song" database, the server's song info
 * comes from the song info module, and a sign-in or sign-out counts as a change of the songs (their
 * rights depend on the account), so they are asked for again.
 */
class SongInfoAdapter : SongInfoConfig {
    /**
     * Set by onCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: RuntimeContext

    private val database: SongDatabase by lazy {
        Room.databaseBuilder(context.rootContext, SongDatabase::class.java, DB_NAME)
                .addMigrations(*SongDatabase.migrations)
                .allowMainThreadQueries()
                .build()
    }

    override fun onCreated(context: RuntimeContext) {
        this.context = context
    }

    override fun database(): SongDatabase = database

    /**
     * Each emission of UserManager's source becomes a SongsChangedEvent with an empty map, so no
     * single song is named.
     */
    override fun songChanges(): SongEventSource = object : SongEventSource {
        override fun observe(): Observable<SongsChangedEvent> =
                context.getManager(UserManager::class.java).source
                        .map { SongsChangedEvent(emptyMap()) }
    }

    override fun querySong(queries: List<SongQuery>): Single<List<SongEntity>> {
        // The arrays line up by index: queries (5, typeA) and (9, typeB) send ids [5, 9] and types
        // [A, B].
        val params = JsonRequest()
                .addLongArray("ids", queries.map { it.id })
                .addIntArray("types", queries.map { it.type.value })
        // A response without "songs" yields an empty list. An error is passed to NetErrorHook and
        // still reaches the subscriber.
        return ModuleRequester.request(MusicRequestFactory.create(MODULE, METHOD, params).buildRequest(), SongListResponse::class.java)
                .map { it.songs.orEmpty() }
                .doOnError { NetErrorHook.onNetError(it) }
    }

    /**
     * Gson fills songs from the "songs" key and leaves it null when the key is absent.
     */
    class SongListResponse {
        @SerializedName("songs")
        var songs: List<SongEntity>? = null
    }

    companion object {
        private const val DB_NAME = "song"
        const val MODULE = "fm.mooSong.SongInfoSvr"
        const val METHOD = "GetSongInfo"
    }
}
