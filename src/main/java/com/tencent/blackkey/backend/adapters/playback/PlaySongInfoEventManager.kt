/*
 * Supplies MediaPlayEventManager with song details and the audio play manager it works with.
 * getMedia resolves a PlayMediaInfo's uri to song info through SongInfoUseCase, and
 * getMediaPlaManager fetches the remote IAudioMediaPlayManager through the inherited context.
 */
package com.tencent.blackkey.backend.adapters.playback

import com.tencent.blackkey.backend.frameworks.media.MediaPlayEventManager
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongInfo
import com.tencent.blackkey.usecase.media.song.SongInfoUseCase

import io.reactivex.Single

import dordara.paradox.data.entity.PlayMediaInfo

class PlaySongInfoEventManager : MediaPlayEventManager<PlaySongInfo, IAudioMediaPlayManager>() {
    /**
     * Only the songInfo part of the use case response is emitted; a failing use case fails the
     * returned Single.
     */
    override fun getMedia(info: PlayMediaInfo): Single<PlaySongInfo> {
        return BaseContext.get()
                .getManager(UseCaseHandler::class.java)
                .execute(SongInfoUseCase(), SongInfoUseCase.SongInfoRequest(info.uri))
                .map { it.songInfo }
    }

    override fun getMediaPlaManager(): Single<IAudioMediaPlayManager> {
        return context.getRemoteManager(IAudioMediaPlayManager::class.java)
    }
}
