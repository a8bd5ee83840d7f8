/*
 * Turns the play arguments into a StreamRequest. forSource picks a factory by source name. Its
 * create looks up the song, fetches the link from the URL manager that fits the song's encryption,
 * and puts the CDN prefix in front. Every failure on this path reaches the caller as a
 * PlayerException.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.source

import android.content.Context
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.backend.frameworks.streaming.audio.quality.BitRateSelector
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.StreamRequest
import com.tencent.blackkey.backend.frameworks.streaming.common.IEncryptSongUrlManager
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.player.PlayArgs
import com.tencent.blackkey.media.player.error.PlayerException

/**
 * Makes the stream request of what is played, by the source that streams it.
 */
abstract class StreamRequestFactory {
    @Throws(PlayerException::class)
    abstract fun create(playArgs: PlayArgs): StreamRequest

    /**
     * The songs of the catalogue (PlayArgs' StreamingSong): the song's link from the URL managers (the
     * EKey one when the song is EKey-encrypted) on the CDN in use.
     */
    private class QQMusicStreamRequestFactory(private val context: RuntimeContext) : StreamRequestFactory() {
        override fun create(playArgs: PlayArgs): StreamRequest {
            // Only a StreamingSong extra can be streamed; without one the play fails before any
            // fetch is made.
            val song = playArgs.getExtra(StreamingSong::class.java)
                ?: throw PlayerException("no song to stream: $playArgs")
            var eKey: String? = null
            // Only SongUrlException is wrapped here, kept as the cause. The PlayerException for a
            // missing EKey result passes through unchanged.
            val path = try {
                if (StreamingSong.isKeyEncrypted(song)) {
                    // The EKey fetch asks for the code of the quality the song streams in. The key
                    // it returns goes into the request together with the link.
                    val result = context.getManager(IEncryptSongUrlManager::class.java).ekeyFetch(song, BitRateSelector.select(song))
                        ?: throw PlayerException("no stream link: $song")
                    eKey = result.ekey
                    result.url
                } else {
                    context.getManager(ISongUrlManager::class.java).fetch(song, fromDownload = false).url
                }
            } catch (e: SongUrlException) {
                throw PlayerException("no stream link: $song", e)
            }
            // The CDN prefix and the path are joined as plain strings, with no separator added
            // between them.
            return StreamRequest(android.net.Uri.parse(context.getManager(CdnManager::class.java).cdn + path), eKey)
        }
    }

    companion object {
        const val SOURCE_QQMUSIC = "QQMusicSource"

        @JvmStatic
        @Throws(PlayerException::class)
        fun forSource(source: String, context: Context): StreamRequestFactory = when (source) {
            // Each call builds a new factory bound to the runtime of the given context. Any other
            // source name fails.
            SOURCE_QQMUSIC -> QQMusicStreamRequestFactory(FrameworkRuntime.of(context))
            else -> throw PlayerException("unknown source: $source")
        }
    }
}
