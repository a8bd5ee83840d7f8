package com.tencent.blackkey.backend.frameworks.streaming.audio.quality

import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong

/**
 * The fetch type of a song's stream link: the code of the quality it is streamed in.
 */
object BitRateSelector {
    @JvmStatic
    fun select(song: StreamingSong): Int = song.quality.value
}
