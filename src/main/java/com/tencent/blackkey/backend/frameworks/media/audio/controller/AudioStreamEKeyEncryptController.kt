/*
 * Decides whether a song may be streamed with ekey encryption. Every check except
 * canUseEKeyEncryptWithoutSwitch needs both the config switch read in onCreate and a loaded
 * EKeyDecryptor library. The quality-based overload turns song type and quality into a bit rate,
 * using the player's default quality when given NULL. All public checks then accept when the song
 * type is inPaints and the rate is supported, or when the rate equals
 * DefaultBitRateConfig.rateOf(8). onCreate must run before the quality-based overload, since that
 * overload reads mContext.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.controller

import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingAudioUtils
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultBitRateConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.qqmusicplayerprocess.audio.playermanager.EKeyDecryptor

import io.reactivex.functions.Function

class AudioStreamEKeyEncryptController : IManager {

    private lateinit var mContext: RuntimeContext

    /**
     * Stays true until onCreate replaces it with the MediaConfig value.
     */
    private var eKeyEncryptSwitch: Boolean = true

    override fun onCreate(context: RuntimeContext) {
        mContext = context
        eKeyEncryptSwitch = context.getConfig(MediaConfig::class.java).eKeyEncryptSwitch()
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    /**
     * Shared gate for both public canUseEKeyEncrypt overloads: the switch and the loaded library
     * must both hold.
     */
    private fun canUseEKeyEncrypt(): Boolean {
        L.log(TAG, "isSoLoaded " + isEKeyDecryptorSoLoaded() + " eKeyEncryptSwitch " + eKeyEncryptSwitch)
        return eKeyEncryptSwitch && EKeyDecryptor.isSoLoaded()
    }

    /**
     * With a NULL quality, the player's default quality is resolved first, then turned into a play
     * bit rate for this song's type and quality info.
     */
    fun canUseEKeyEncrypt(quality: SongQuality = SongQuality.NULL, songInfo: SongInfo): Boolean {
        if (canUseEKeyEncrypt()) {
            var q: SongQuality = quality
            if (quality == SongQuality.NULL) {
                // Without an explicit quality, use the player's default one
                if (mContext.processInfo.isMainProcess()) {
                    // In the main process the manager is reached remotely, and blockingGet blocks
                    // the calling thread until the default quality arrives.
                    val qInt = FrameworkRuntime.of(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java).map(DefaultQualityMapper.mapper).blockingGet()
                    q = SongQuality.fromValue(qInt)
                } else {
                    q = SongQuality.fromValue(BaseContext.get().getManager(IAudioMediaPlayManager::class.java).defaultQuality)
                }
            }
            val songRate = DefaultBitRateConfig.songRate(songInfo.type(), q, DefaultBitRateConfig.BitRateQuality.Play, songInfo.qualityInfo())
            L.log(TAG, "canUseEkeyEncrypt " + songInfo.type() + " songRate " + songRate)
            // Because && binds tighter than ||, a rate equal to rateOf(8) is accepted even when
            // the type is not inPaints.
            return songInfo.type().inPaints() && StreamingAudioUtils.isSupportedRate(songRate) || songRate == DefaultBitRateConfig.rateOf(8)
        }
        return false
    }

    /**
     * Same rate rule as the other overloads, but ignores eKeyEncryptSwitch and only needs the
     * library loaded.
     */
    fun canUseEKeyEncryptWithoutSwitch(song: SongInfo, songRate: Int): Boolean {
        return isEKeyDecryptorSoLoaded() && (song.type().inPaints() && StreamingAudioUtils.isSupportedRate(songRate) || songRate == DefaultBitRateConfig.rateOf(8))
    }

    fun isEKeyDecryptorSoLoaded(): Boolean {
        return EKeyDecryptor.isSoLoaded()
    }

    fun canUseEKeyEncrypt(song: SongInfo, songRate: Int): Boolean {
        return canUseEKeyEncrypt() && (song.type().inPaints() && StreamingAudioUtils.isSupportedRate(songRate) || songRate == DefaultBitRateConfig.rateOf(8))
    }

    /**
     * Stateless mapper used by the main-process branch to read defaultQuality from the remote
     * manager; one shared instance is kept in its companion.
     */
    private class DefaultQualityMapper private constructor()
        : Function<IAudioMediaPlayManager, Int> {
        override fun apply(manager: IAudioMediaPlayManager): Int {
            return manager.defaultQuality
        }

        companion object {
            val mapper = DefaultQualityMapper()
        }
    }

    companion object {
        private const val TAG = "AudioStreamEKeyEncryptController"
    }
}
