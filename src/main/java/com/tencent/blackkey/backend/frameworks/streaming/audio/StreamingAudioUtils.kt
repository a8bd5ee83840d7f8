package com.tencent.blackkey.backend.frameworks.streaming.audio

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultBitRateConfig
import com.tencent.component.song.definition.SongQualityTypes

object StreamingAudioUtils {
    /**
     * A rate that one of the song files has (SongQualityTypes NORMAL_24KAAC to TRYPLAY_128KMP3).
     */
    @JvmStatic
    fun isSupportedRate(rate: Int): Boolean =
        rate > 0 && (SongQualityTypes.NORMAL_24KAAC..SongQualityTypes.TRYPLAY_128KMP3).any { DefaultBitRateConfig.rateOf(it) == rate }
}
