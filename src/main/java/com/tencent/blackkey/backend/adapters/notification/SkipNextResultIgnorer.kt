/*
 * Consumer that ignores the skip-next use case result, so only the error callback does anything.
 */
package com.tencent.blackkey.backend.adapters.notification

import com.tencent.blackkey.domain.media.playback.control.PlaybackControlUseCase
import io.reactivex.functions.Consumer

internal object SkipNextResultIgnorer : Consumer<PlaybackControlUseCase.Result> {

    override fun accept(result: PlaybackControlUseCase.Result) {
        // no-op
    }
}
