/*
 * Turns a stored play-media record into a SongInfo and supplies the audio play manager for the
 * media play event base class. The first registered resolver that matches gets the record first.
 * Otherwise the song id is parsed from the uri and fetched from the song repository.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.MediaPlayEventManager
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import io.reactivex.Single
import dordara.paradox.data.entity.PlayMediaInfo

class SongPlayEventManager : MediaPlayEventManager<SongInfo, IAudioMediaPlayManager>() {

    /**
     * Shared placeholder with id 0 and LOCAL type, returned when a song cannot be found.
     */
    private val songInfoMissing = SongInfo(0, SongType.LOCAL).apply {
        name = "未知(丢失)"
    }

    val songInfoResolvers = CallbackRegistry<SongInfoResolver>()

    /**
     * onErrorReturnItem binds only to the fallback chain. A parse or fetch failure therefore
     * yields songInfoMissing, while an error from a matching resolver is passed on.
     */
    override fun getMedia(info: PlayMediaInfo): Single<SongInfo> {
        return songInfoResolvers.query { list ->
            list.firstOrNull {
                it.matches(info)
            }
        }?.resolve(info) ?: Single.fromCallable {
            context.getConfig(MediaConfig::class.java).songIdUri().parseSongId(info.uri)
        }.flatMap {
            BaseContext.instance().getManager(SongInfoRepository::class.java).song(it.key, it.type, true)
        }.onErrorReturnItem(songInfoMissing)
    }

    override fun getMediaPlaManager(): Single<IAudioMediaPlayManager> {
        return BaseContext.instance().let { FrameworkRuntime.from(it) }.getRemoteManager(IAudioMediaPlayManager::class.java)
    }

    interface SongInfoResolver {
        fun matches(info: PlayMediaInfo): Boolean
        fun resolve(info: PlayMediaInfo): Single<SongInfo>
    }

}
