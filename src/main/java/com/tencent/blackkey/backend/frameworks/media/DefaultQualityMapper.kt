/*
 * Wraps a fixed SongQuality as an Rx Function; applying it to an audio play manager sets that
 * quality's int value as the manager's default quality.
 */
package com.tencent.blackkey.backend.frameworks.media

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.component.song.definition.SongQuality
import io.reactivex.functions.Function

internal class DefaultQualityMapper(private val quality: SongQuality) : Function<IAudioMediaPlayManager, Unit> {

    private fun applyDefaultQuality(manager: IAudioMediaPlayManager) {
        manager.defaultQuality = quality.value
    }

    override fun apply(t: IAudioMediaPlayManager) {
        applyDefaultQuality(t)
    }
}
