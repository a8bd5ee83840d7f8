package com.tencent.component.song.persistence

/**
 * How a song is related to an account's list (stored as value).
 */
enum class SongRelateType(val value: Int) {
    FAVOR_SONG(1);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): SongRelateType? = values().firstOrNull { it.value == value }
    }
}
