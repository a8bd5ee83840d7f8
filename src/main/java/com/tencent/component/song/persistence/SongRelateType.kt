package com.tencent.component.song.persistence

/**
 * How a song is related to an account's list (stored as value).
 */
enum class SongRelateType(val value: Int) {
    FAVOR_SONG(1)
}
