package com.tencent.blackkey.backend.config

/**
 * Kinds of media that the servers keep records of (trial plays, listen history); id is the code
 * sent to them.
 */
enum class MediaType(val id: Int) {
    SONG(1),
    RADIO(2)
}
