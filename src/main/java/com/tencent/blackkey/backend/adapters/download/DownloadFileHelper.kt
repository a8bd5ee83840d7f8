package com.tencent.blackkey.backend.adapters.download

import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import java.io.File

/**
 * Names of downloaded song files: "<singers> - <name>.<extension of the quality>", with the
 * characters that file systems refuse replaced by "_".
 */
object DownloadFileHelper {
    private val ILLEGAL = Regex("[\\\\/:*?\"<>|\\x00-\\x1f]")

    fun fileName(song: SongInfo, quality: SongQuality): String {
        val singers = song.singers.joinToString("、") { it.name }
        val title = if (singers.isEmpty()) song.name ?: song.id().toString() else "$singers - ${song.name ?: song.id()}"
        return "${title.replace(ILLEGAL, "_")}.${extensionOf(song, quality)}"
    }

    /** The extension of the song's downloaded file, or "" when it has none. */
    fun fileType(song: SongInfo): String = File(song.filePath()).extension

    private fun extensionOf(song: SongInfo, quality: SongQuality): String = when (quality) {
        SongQuality.SQ -> "flac"
        SongQuality.NORMAL -> if (song.file.size128Mp3 > 0) "mp3" else "m4a"
        else -> "mp3"
    }
}
