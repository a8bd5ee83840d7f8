package com.tencent.blackkey.app.report

import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType

/** How a song is named in reports. */
object SongReportUtils {
    /** The report code of a song type: its stored value. */
    @JvmStatic
    fun reportType(type: SongType): Int = type.value

    /** The ids of the song's singers, comma separated. */
    @JvmStatic
    fun singerIds(song: SongInfo): String = song.singers().joinToString(",") { it.id.toString() }
}
