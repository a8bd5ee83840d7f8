/*
 * Implements `IPlayProcessMethods` for the play process. It forwards the whole
 * `IAudioMediaPlayManager` and `NotificationStyles` interfaces to the constructor arguments
 * through Kotlin class delegation. The remaining methods look up a manager through
 * `FrameworkRuntime` on each call and pass their arguments through. On construction, it subscribes
 * to play-state changes and invalidates the `"MEDIA_DURATION"` IPC cache entry for certain states.
 */
package com.tencent.blackkey.backend.adapters.ipc

import android.content.Context
import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyInfo
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyStore
import com.tencent.blackkey.backend.frameworks.streaming.common.ICdnManager
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationStyles
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC

@NotProguard
class PlayProcessMethods(
    private val context: Context,
    private val audioMediaPlayManager: IAudioMediaPlayManager,
    private val audioPlayNotification: NotificationStyles
) : IPlayProcessMethods,
    IAudioMediaPlayManager by audioMediaPlayManager,
    NotificationStyles by audioPlayNotification {

    init {
        // The subscription starts as soon as the object is constructed. Errors reach an empty
        // handler and are dropped.
        audioMediaPlayManager.eventDispatcher.playMediaState().subscribe({
            when (it.playState) {
                // Only play states 4, 0 and 1 trigger the cache notice; every other state is
                // ignored.
                4, 0, 1 -> {
                    IPC.get().notifyCacheChange("MEDIA_DURATION")
                }
            }
        }, {})
    }

    override fun clearMediaPlayRestrict() {
        FrameworkRuntime.from(context)
            .getManager(INetworkRestrict::class.java)
            .clearRestrict(RestrictType.MediaPlay)
    }

    /**
     * The value is not cached: each read looks up `ICdnManager` again and returns its current
     * value.
     */
    override val cdn: String
        get() = FrameworkRuntime.from(context).getManager(ICdnManager::class.java).cdn

    /**
     * Passes the manager class, the event and the id unchanged to `EventInterProcessSync`, which
     * handles the event inside this process.
     */
    override fun onMainProcessEvent(clazz: Class<out IManager>, event: Any, id: String) {
        FrameworkRuntime.from(context)
            .getManager(EventInterProcessSync::class.java)
            .handleEvent(clazz, event, id)
    }

    /**
     * Unlike the other methods, this writes straight to the `FileKeyStore` object without going
     * through `FrameworkRuntime`.
     */
    override fun setFileKeyInMain(
        songId: PlayerSongId?,
        fileUriOrPath: String?,
        fileKeyInfo: FileKeyInfo?,
        type: String
    ) {
        // Null arguments are passed through to FileKeyStore without checks.
        FileKeyStore.setFileKey(songId, fileUriOrPath, fileKeyInfo, type)
    }

    /**
     * Sets the `MediaPlay` restriction, which `clearMediaPlayRestrict` removes. `howLong` is
     * passed unchanged, so its unit is whatever `INetworkRestrict.setRestrict` expects.
     */
    override fun setMediaPlayRestrict(howLong: Long) {
        FrameworkRuntime.from(context)
            .getManager(INetworkRestrict::class.java)
            .setRestrict(RestrictType.MediaPlay, howLong)
    }
}
