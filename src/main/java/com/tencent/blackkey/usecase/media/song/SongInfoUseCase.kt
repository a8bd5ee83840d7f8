/*
 * Turns the request's uri into a song id through MediaConfig's parser and loads that song from
 * SongInfoRepository. Only once the song arrives does it ask UserFavSongManager about the same id,
 * then wraps both answers into a PlaySongInfo.
 */
package com.tencent.blackkey.usecase.media.song

import android.net.Uri
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.backend.userdata.UserFavSongManager
import com.tencent.blackkey.common.frameworks.usecase.SingleUseCase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseParams
import com.tencent.blackkey.common.frameworks.usecase.UseCaseResult
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongInfo
import io.reactivex.Single

/**
 * The song a play media uri names, as the notification shows it: its info (cache, database, then
 * the network) and whether the user has it among the favourites.
 */
class SongInfoUseCase : SingleUseCase<SongInfoUseCase.SongInfoRequest, SongInfoUseCase.SongInfoResponse>() {

    /**
     * Fav status is true when any returned pair has true as its second value, so an empty answer
     * counts as not a favourite; an error from either lookup fails the whole Single.
     */
    override fun run(): Single<SongInfoResponse> {
        val songId = context.getConfig(MediaConfig::class.java).songIdUri().parseSongId(params.uri)
        return context.getManager(SongInfoRepository::class.java).song(songId.key, songId.type, true)
            .flatMap { songInfo ->
                context.getManager(UserFavSongManager::class.java).isUserFavSongBySongId(listOf(songId))
                    .map { favs -> favs.any { it.second } }
                    .map { isFav -> SongInfoResponse(PlaySongInfo.fromSongInfo(songInfo, isFav)) }
            }
    }

    class SongInfoRequest(val uri: Uri) : UseCaseParams

    class SongInfoResponse(val songInfo: PlaySongInfo) : UseCaseResult
}
