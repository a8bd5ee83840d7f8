package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import com.tencent.component.song.definition.SongFileInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.component.song.definition.SongQualityTypes
import com.tencent.component.song.definition.SongType

/**
 * The bit rates (kbps) of the song files: each SongQualityTypes code's rate as its name gives it,
 * and the lossless ones (APE, FLAC, Hi-Res) at the 700 kbps that the streaming code counts on for
 * them.
 */
object DefaultBitRateConfig {
    /** what the file is fetched for **/
    enum class BitRateQuality { Play, Download }

    private const val LOSSLESS = 700

    private val rates = mapOf(
        SongQualityTypes.NORMAL_24KAAC to 24, SongQualityTypes.NORMAL_48KAAC to 48,
        SongQualityTypes.NORMAL_96KAAC to 96, SongQualityTypes.NORMAL_128KMP3 to 128,
        SongQualityTypes.NORMAL_192KOGG to 192, SongQualityTypes.NORMAL_192KAAC to 192,
        SongQualityTypes.NORMAL_320KMP3 to 320, SongQualityTypes.NORMAL_APE to LOSSLESS,
        SongQualityTypes.NORMAL_FLAC to LOSSLESS, SongQualityTypes.REFRAIN_48KAAC to 48,
        SongQualityTypes.REFRAIN_96KAAC to 96, SongQualityTypes.REFRAIN_128KMP3 to 128,
        SongQualityTypes.LOW_24KAAC to 24, SongQualityTypes.LOW_48KAAC to 48,
        SongQualityTypes.LOW_96KAAC to 96, SongQualityTypes.LOW_128KMP3 to 128,
        SongQualityTypes.LOW_192KOGG to 192, SongQualityTypes.LOW_192KAAC to 192,
        SongQualityTypes.LOW_320KMP3 to 320, SongQualityTypes.LOW_APE to LOSSLESS,
        SongQualityTypes.LOW_FLAC to LOSSLESS, SongQualityTypes.RING_48KAAC to 48,
        SongQualityTypes.RING_96KAAC to 96, SongQualityTypes.RING_128KMP3 to 128,
        SongQualityTypes.KSONG_96KAAC to 96, SongQualityTypes.KSONG_320KAAC to 320,
        SongQualityTypes.NORMAL_HI_RES to LOSSLESS, SongQualityTypes.TRYPLAY_128KMP3 to 128
    )

    /** the rate of a SongQualityTypes code; 0 for an unknown code **/
    @JvmStatic
    fun rateOf(@SongQualityTypes type: Int): Int = rates[type] ?: 0

    /**
     * The rate of the file that the song has for the quality; 0 when it has none. Karaoke songs'
     * files are AAC (KSONG_96KAAC / KSONG_320KAAC), the others MP3 or AAC and FLAC.
     */
    @JvmStatic
    fun songRate(type: SongType, quality: SongQuality, scene: BitRateQuality, file: SongFileInfo): Int {
        if (!file.has(quality)) {
            return 0
        }
        val code = when (quality) {
            SongQuality.NORMAL -> if (type == SongType.KSONG) SongQualityTypes.KSONG_96KAAC
                else if (file.size128Mp3 > 0) SongQualityTypes.NORMAL_128KMP3 else SongQualityTypes.NORMAL_96KAAC
            SongQuality.HQ -> if (type == SongType.KSONG) SongQualityTypes.KSONG_320KAAC else SongQualityTypes.NORMAL_320KMP3
            SongQuality.SQ -> SongQualityTypes.NORMAL_FLAC
            SongQuality.NULL -> SongQualityTypes.NONE
        }
        return rateOf(code)
    }

    /**
     * The rate to count on for a stream: its own when known (above 0), else the usual rate of the
     * quality's file (MP3 128/320, FLAC); 0 for no quality.
     */
    @JvmStatic
    fun getBitRate(bitRate: Int, quality: SongQuality, scene: BitRateQuality, sampleRate: Int): Int {
        if (bitRate > 0) {
            return bitRate
        }
        return when (quality) {
            SongQuality.NORMAL -> rateOf(SongQualityTypes.NORMAL_128KMP3)
            SongQuality.HQ -> rateOf(SongQualityTypes.NORMAL_320KMP3)
            SongQuality.SQ -> rateOf(SongQualityTypes.NORMAL_FLAC)
            SongQuality.NULL -> 0
        }
    }
}
