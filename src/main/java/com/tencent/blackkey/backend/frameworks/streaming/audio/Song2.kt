package com.tencent.blackkey.backend.frameworks.streaming.audio

import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.component.song.definition.SongType

/**
 * A song as it is streamed: the song with the quality asked for. The file name names the song's
 * file of that quality on the server (the key of its stream link).
 */
class Song2(val songInfo: SongInfo, val quality: SongQuality) {
    val fileName: String
        get() = "${songInfo.mediaMid ?: songInfo.mid.orEmpty()}_${quality.value}".takeUnless { it.startsWith("_") }.orEmpty()

    fun fileName(): String = fileName

    fun mid(): String? = songInfo.mid

    fun type(): SongType = songInfo.type()

    fun key(): String = songInfo.key().toString()

    override fun toString(): String = "Song2(key=${key()}, mid=${mid()}, quality=$quality)"
}
