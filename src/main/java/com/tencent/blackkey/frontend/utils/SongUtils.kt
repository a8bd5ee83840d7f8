package com.tencent.blackkey.frontend.utils

import com.tencent.component.song.SongInfo

object SongUtils {
    /**
     * The song's singers by name, in order, joined with "/".
     */
    @JvmStatic
    fun singerNames(songInfo: SongInfo): String = songInfo.singers().joinToString("/") { it.name }
}
