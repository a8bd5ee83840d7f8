package com.tencent.blackkey.media.player

import android.net.Uri

/**
 * What the player is asked to play: the media's key (its play uri), the song it stands for (songMid
 * is its song key, as SongId's key), the
 * source that streams it, and extras of the source by their type (such as the StreamingSong streamed).
 */
class PlayArgs(
        val mediaKey: Uri,
        val songId: Long,
        val songType: Int,
        val songMid: Long,
        val source: String,
        private val extras: Map<Class<*>, Any> = emptyMap()
) {
    fun <T> getExtra(clazz: Class<T>): T? = extras[clazz]?.let { clazz.cast(it) }

    override fun toString(): String = "PlayArgs(mediaKey=$mediaKey, songId=$songId, songType=$songType, source=$source)"
}
