/*
 * Carries a playback source type and source id as extra info attached to main media, stored under
 * the short JSON keys "st" and "sid" and made parcelable. merge folds another instance's non-zero
 * fields into this one. The companion's resolveSource reads the stored instance back from
 * AudioMainExtraInfoManager to report where a play came from. When none is stored, it falls back
 * to the radio session or a plain song.
 */
package com.tencent.blackkey.backend.adapters.playback

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.config.MediaType
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.extra.AudioMainExtraInfoManager
import com.tencent.blackkey.backend.frameworks.media.extra.MainExtraInfo
import com.tencent.blackkey.backend.frameworks.statistics.path.ExtraInfo
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

import kotlinx.android.parcel.Parcelize

@Parcelize
class MOOMainExtraInfo(
        @SerializedName("st")
        private var sourceType: Int = 0,

        @SerializedName("sid")
        private var sourceId: Long = 0L
) : MainExtraInfo() {

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    fun getSourceId(): Long {
        return sourceId
    }

    fun getSourceType(): Int {
        return sourceType
    }

    fun setSourceId(sourceId: Long) {
        this.sourceId = sourceId
    }

    /**
     * Only another MOOMainExtraInfo is merged, base fields included; any other ExtraInfo is
     * ignored. Zero means unset and never overwrites, so merging (st 0, sid 20) into (st 3, sid
     * 10) gives (3, 20).
     */
    override fun merge(info: ExtraInfo) {
        if (info is MOOMainExtraInfo) {
            super.merge(info)
            if (info.sourceType != 0) {
                sourceType = info.sourceType
            }
            if (info.sourceId != 0L) {
                sourceId = info.sourceId
            }
        }
    }

    companion object SourceResolver {
        /**
         * Returns the source type paired with the source id; the sourceId argument is the key
         * looked up in AudioMainExtraInfoManager.
         */
        fun resolveSource(manager: IAudioMediaPlayManager, sourceId: Long): Pair<Int, Long> {
            // Any Throwable from getting the manager or doing the lookup becomes null, which sends
            // control to the fallback branches below.
            val mainExtra = try {
                BaseContext.get().getManager(AudioMainExtraInfoManager::class.java)
                        .getExtraInfo(sourceId)
            } catch (e: Throwable) {
                null
            }
            if (mainExtra is MOOMainExtraInfo) {
                // A negative stored type is replaced by the song type; zero and positive values
                // pass through unchanged.
                return mainExtra.sourceType.let {
                    if (it < 0) { // 如果错的很离谱的话，修复一下
                        MediaType.SONG.id
                    } else {
                        it
                    }
                } to mainExtra.sourceId
            } else if (DoubanFMContext.get().getConfig(MediaConfig::class.java).isRadioSession(manager.lastSessionId)) {
                return MediaType.RADIO.id to manager.lastSessionId
            } else {
                // Otherwise the play is reported as a plain song with source id 0.
                return MediaType.SONG.id to 0L
            }
        }
    }
}
