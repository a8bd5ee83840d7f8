package com.tencent.blackkey.backend.adapters.songinfo

import androidx.room.Room
import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongQuery
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongEventSource
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongsChangedEvent
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.persistence.SongDatabase
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The app's SongInfoConfig: the songs are stored in the "song" database, the server's song info
 * comes from the song info module, and a sign-in or sign-out counts as a change of the songs (their
 * rights depend on the account), so they are asked for again.
 */
class SongInfoAdapter : SongInfoConfig {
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

    override fun songChanges(): SongEventSource = object : SongEventSource {
        override fun observe(): Observable<SongsChangedEvent> =
                context.getManager(UserManager::class.java).source
                        .map { SongsChangedEvent(emptyMap()) }
    }

    override fun querySong(queries: List<SongQuery>): Single<List<SongEntity>> = Single.create<List<SongEntity>> { emitter ->
        val params = JsonRequest()
                .addLongArray("ids", queries.map { it.id })
                .addIntArray("types", queries.map { it.type.value })
        val request = MusicRequestFactory.create(MODULE, METHOD, params).buildRequest()
        val requestId = MusicRequestFactory.send(request, object : ResponseCallback<SongListResponse>(SongListResponse::class.java) {
            override fun onSuccess(data: SongListResponse) {
                emitter.onSuccess(data.songs.orEmpty())
            }

            override fun onError(errorCode: Int) {
                emitter.onError(if (NetworkCodes.isNetworkError(errorCode)) NetworkError() else CgiResponse(null, errorCode))
            }
        })
        emitter.setCancellable { MusicRequestSender.cancel(requestId) }
    }.doOnError { NetErrorHook.onNetError(it) }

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
