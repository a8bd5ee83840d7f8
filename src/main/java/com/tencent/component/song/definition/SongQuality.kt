package com.tencent.component.song.definition

/**
 * Listening quality, from none to lossless; declared in rising order, so enum order compares
 * qualities. The value is the code stored in settings, databases and request URIs.
 */
enum class SongQuality(val value: Int) {
    NULL(0),
    NORMAL(1),
    HQ(2),
    SQ(3);

    companion object {
        /**
         * Unknown codes give NULL.
         */
        @JvmStatic
        fun fromValue(value: Int): SongQuality = values().firstOrNull { it.value == value } ?: NULL
    }
}
