package com.tencent.blackkey.backend.frameworks.streaming.audio

import com.tencent.blackkey.backend.frameworks.streaming.audio.request.StreamRequest
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.component.song.definition.SongType

/**
 * A song as it is streamed: the song with the quality asked for. The file name names the song's
 * file of that quality on the server (the key of its stream link). What the stream tells once it
 * is opened (its request, the file's MD5, bit and sample rate) is set on it then; 0 or empty
 * until known.
 */
class StreamingSong(val songInfo: SongInfo, val quality: SongQuality) {
    val fileName: String
        get() = "${songInfo.mediaMid ?: songInfo.mid.orEmpty()}_${quality.value}".takeUnless { it.startsWith("_") }.orEmpty()

    /** the request the stream was opened with **/
    var streamRequest: StreamRequest? = null

    /** the MD5 of the whole file, when the server gave it with the link **/
    var md5: String = ""

    /** kbps of the stream, 0 = not known (the quality's usual rate is counted then) **/
    var bitRate: Int = 0

    var sampleRate: Int = 0

    /** the stream is EKey-encrypted (AudioStreamEKeyEncryptController decides) **/
    var ekeyEncrypt: Boolean = false

    /** the play cache keeps this song encrypted with the device's key (CryptoMethods.efe) **/
    var encrypt: Boolean = false

    val type: SongType
        get() = songInfo.type()

    val mediaId: String?
        get() = songInfo.mediaMid

    /** the song's mid, which names its first piece **/
    val songId: String?
        get() = songInfo.mid

    /** SongInfo's duration ("interval") is in seconds **/
    val durationMs: Long
        get() = songInfo.duration() * 1000

    fun fileName(): String = fileName

    fun mid(): String? = songInfo.mid

    fun type(): SongType = songInfo.type()

    fun key(): String = songInfo.key().toString()

    fun shouldEncrypt(): Boolean = encrypt

    override fun toString(): String = "StreamingSong(key=${key()}, mid=${mid()}, quality=$quality)"

    companion object {
        @JvmStatic
        fun isKeyEncrypted(song: StreamingSong): Boolean = song.ekeyEncrypt

        @JvmStatic
        fun useEKey(song: StreamingSong): Boolean = isKeyEncrypted(song)

        /** the song and its quality, which name its file in the play cache **/
        @JvmStatic
        fun getSongKey(song: StreamingSong): String = "${song.key()}_${song.quality.value}"

        /** qualities compare by their order (rising) **/
        @JvmStatic
        fun compareQuality(a: SongQuality, b: SongQuality): Int = a.compareTo(b)
    }
}
