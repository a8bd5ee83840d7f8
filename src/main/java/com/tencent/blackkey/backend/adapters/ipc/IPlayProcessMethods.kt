/*
 * Describes what the main process may call in the play process. This covers the full audio play
 * manager and notification manager surfaces, plus play restriction, event relay, file-key hand-off
 * and a cdn value. onMainProcessEvent mirrors onPlayerProcessEvent in IMainProcessMethods in the
 * opposite direction.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyInfo
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.blackkey.frontend.usecases.media.notification.IAudioPlayNotificationManager
import com.tencent.qqmusic.module.ipcframework.annotation.CacheKey

@NotProguard
internal interface IPlayProcessMethods :
    IAudioMediaPlayManager,
    IAudioPlayNotificationManager {

    override val mediaDuration: Long
        /**
         * Only this getter carries a cache key, MEDIA_DURATION; the other members have none.
         */
        @CacheKey("MEDIA_DURATION")
        get

    fun clearMediaPlayRestrict()

    /**
     * howLong is a Long with no unit shown; clearMediaPlayRestrict is its counterpart.
     */
    fun setMediaPlayRestrict(howLong: Long)

    fun onMainProcessEvent(clazz: Class<out IManager>, event: Any, id: String)

    fun setFileKeyInMain(
        songid: PlayerSongId?,
        mid: String?,
        fileKeyInfo: FileKeyInfo?,
        mediaPath: String
    )

    val cdn: String
}
