package com.tencent.blackkey.backend.adapters.download

import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongDefinitions
import com.tencent.component.song.definition.SongQuality

/**
 * Which quality of a song may be downloaded: the song's switch must allow downloading; then the
 * best quality that the server holds, up to the one asked for, is taken (HQ and SQ for VIP users only).
 */
object QualityStrategy {
    sealed class Result {
        class Resolved(val quality: SongQuality) : Result() {
            override fun toString() = "Resolved($quality)"
        }

        object NotAllowed : Result() {
            override fun toString() = "NotAllowed"
        }
    }

    object Resolver {
        fun resolve(requested: SongQuality, song: SongInfo, vip: Boolean): Result {
            if (!SongDefinitions.canDownload(song.songSwitch)) {
                return Result.NotAllowed
            }
            val best = SongQuality.values()
                .filter { it != SongQuality.NULL && it.value <= requested.value && song.file.has(it) }
                .filter { vip || it == SongQuality.NORMAL }
                .maxByOrNull { it.value }
            return Result.Resolved(best ?: SongQuality.NULL)
        }
    }
}
