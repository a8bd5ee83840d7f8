/*
 * Runs one PlaybackControlRequest on the audio play manager obtained through the use case's
 * context, and wraps the manager's MediaPlayResponse as the use case's Result.
 */
package com.tencent.blackkey.domain.media.playback.control

import com.tencent.blackkey.backend.frameworks.media.MediaPlayResponse
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.usecase.SingleUseCase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseParams
import com.tencent.blackkey.common.frameworks.usecase.UseCaseResult
import io.reactivex.Single

/**
 * Sends one playback control (PlaybackControlOperations) to the player and hands back its answer.
 */
class PlaybackControlUseCase : SingleUseCase<PlaybackControlUseCase.Param, PlaybackControlUseCase.Result>() {
    class Param(val request: PlaybackControlRequest) : UseCaseParams

    class Result(val response: MediaPlayResponse) : UseCaseResult

    /**
     * The request is sent inside map, so only after subscription and after getRemoteManager emits
     * the manager. If mediaRequest throws, the Single ends with that error.
     */
    override fun run(): Single<Result> = context.getRemoteManager(IAudioMediaPlayManager::class.java)
        .map { Result(it.mediaRequest(params.request)) }
}
