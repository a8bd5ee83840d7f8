package com.tencent.component.song.definition

/**
 * Bit flags of a song: its definition (which qualities the server holds) and its switch (what the
 * rights of the song allow).
 */
object SongDefinitions {
    const val DEFINITION_NORMAL = 1
    const val DEFINITION_HQ = 1 shl 1
    const val DEFINITION_SQ = 1 shl 2

    const val SWITCH_PLAY = 1
    const val SWITCH_DOWNLOAD = 1 shl 1

    @JvmStatic
    fun of(file: SongFileInfo): Int {
        var definition = 0
        if (file.has(SongQuality.NORMAL)) definition = definition or DEFINITION_NORMAL
        if (file.has(SongQuality.HQ)) definition = definition or DEFINITION_HQ
        if (file.has(SongQuality.SQ)) definition = definition or DEFINITION_SQ
        return definition
    }

    @JvmStatic
    fun isBasicQuality(definition: Int): Boolean = definition and DEFINITION_NORMAL != 0

    @JvmStatic
    fun isHighQuality(definition: Int): Boolean = definition and (DEFINITION_HQ or DEFINITION_SQ) != 0

    @JvmStatic
    fun canPlay(songSwitch: Int): Boolean = songSwitch and SWITCH_PLAY != 0

    @JvmStatic
    fun canDownload(songSwitch: Int): Boolean = songSwitch and SWITCH_DOWNLOAD != 0
}
