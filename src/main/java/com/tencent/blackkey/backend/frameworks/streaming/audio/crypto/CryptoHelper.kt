package com.tencent.blackkey.backend.frameworks.streaming.audio.crypto

import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.media.player.CryptoMethods
import com.tencent.blackkey.media.player.PlayArgs
import com.tencent.component.song.definition.SongType

object CryptoHelper {
    /**
     * How the streamed bytes of what is played are encrypted: EKey streams (ekey), karaoke songs
     * (tkm), plain otherwise, as CacheSongManager stores them.
     */
    @JvmStatic
    @CryptoMethods
    fun getCryptoType(playArgs: PlayArgs): Int {
        val song = playArgs.getExtra(StreamingSong::class.java) ?: return CryptoMethods.none
        return when {
            StreamingSong.isKeyEncrypted(song) -> CryptoMethods.ekey
            song.type() == SongType.KSONG -> CryptoMethods.tkm
            else -> CryptoMethods.none
        }
    }
}
