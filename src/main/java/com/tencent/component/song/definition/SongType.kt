package com.tencent.component.song.definition

/**
 * Where a song comes from: the catalogue (NORMAL), a file on the device (LOCAL), a plain URL
 * (URL) or the karaoke catalogue (KSONG). The value is the type code stored and sent to the
 * server; formal types are the catalogue's, which the server can be asked about.
 */
enum class SongType(val value: Int, val formal: Boolean) {
    NORMAL(0, true),
    LOCAL(1, false),
    URL(2, false),
    KSONG(3, true);

    /** the catalogue's songs, whose files the server streams (EKey-encrypted ones too) **/
    fun inPaints(): Boolean = formal

    companion object {
        /**
         * Unknown codes count as NORMAL.
         */
        @JvmStatic
        fun fromValue(value: Int): SongType = values().firstOrNull { it.value == value } ?: NORMAL
    }
}
