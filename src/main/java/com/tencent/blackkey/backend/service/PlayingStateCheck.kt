/*
 * Maps the audio play manager to Unit. When it reports playing, it sends PlaybackControlRequest(2)
 * and logs; otherwise it does nothing.
 */
package com.tencent.blackkey.backend.service

import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.component.logger.L
import io.reactivex.functions.Function

internal object PlayingStateCheck : Function<IAudioMediaPlayManager, Unit?> {
    override fun apply(t: IAudioMediaPlayManager) {
        if (t.isPlayingState()) {
            t.mediaRequest(PlaybackControlRequest(2))
            L.info("TaskMonitorService", "[onTaskRemoved] isPlaying, invoke. ")
        }
    }
}
