/*
 * Decides whether a song quality can be downloaded by checking the flags through QualityFlags.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerSongInfoService
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.definition.SongQuality

@Implementation
class DefaultPlayerSongInfoService : PlayerSongInfoService {
    override fun canDownloadSongQuality(flags: Int, quality: SongQuality): Boolean {
        // SQ, HQ and NORMAL each pass when QualityFlags reports either the base flag or the
        // variant flag for that quality. For example, SQ with only the SQ variant flag passes. Any
        // quality other than these three returns false whatever the flags.
        when (quality) {
            SongQuality.SQ -> if (!QualityFlags.hasSq(flags) && !QualityFlags.hasSqVariant(flags)) {
                return false
            }
            SongQuality.HQ -> if (!QualityFlags.hasHq(flags) && !QualityFlags.hasHqVariant(flags)) {
                return false
            }
            SongQuality.NORMAL -> if (!QualityFlags.hasNormal(flags) && !QualityFlags.hasNormalVariant(flags)) {
                return false
            }
            else -> return false
        }
        return true
    }

    override fun onCreate(context: RuntimeContext) = Unit

    override fun onDestroy(context: RuntimeContext) = Unit
}
