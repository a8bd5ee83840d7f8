package com.tencent.blackkey.backend.frameworks.streaming.audio.quality

import com.tencent.blackkey.backend.frameworks.streaming.audio.Song2

/**
 * The fetch type of a song's stream link: the code of the quality it is streamed in.
 */
object BitRateSelector {
    @JvmStatic
    fun select(song: Song2): Int = song.quality.value
}
