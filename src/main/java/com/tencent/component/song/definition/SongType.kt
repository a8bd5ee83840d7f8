package com.tencent.component.song.definition

/**
 * Where a song comes from: the catalogue (NORMAL), a file on the device (LOCAL), a plain URL
 * (URL) or the karaoke catalogue (KSONG). The value is the type code stored and sent to the server.
 */
enum class SongType(val value: Int) {
    NORMAL(0),
    LOCAL(1),
    URL(2),
    KSONG(3);

    companion object {
        /**
         * Unknown codes count as NORMAL.
         */
        @JvmStatic
        fun fromValue(value: Int): SongType = values().firstOrNull { it.value == value } ?: NORMAL
    }
}
