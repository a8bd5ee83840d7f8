/*
 * Finds the message shown for a song. getAny asks the alert configuration for a window matching
 * the song's alert id, scene, download quality and encryption, and falls back to the message for
 * the song's block code. onCreate creates and loads both configurations, so no lookup may run
 * before it.
 */
package com.tencent.blackkey.backend.frameworks.songswitch.config

import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.CryptoUtils
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.playback.scene.SceneCategory
import com.tencent.blackkey.media.playback.scene.SongScene
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.MainInterfaceCreatedEvent

@LifecycleAware(event = MainInterfaceCreatedEvent::class)
class SongBlockMessageManager : IManager {

    private lateinit var alertConfig: AlertConfig

    private lateinit var blockConfig: BlockConfig

    fun getAny(songInfo: SongInfo, scene: SongScene, downloadQuality: SongQuality = SongQuality.NULL): String? {
        // Only play scenes check encryption, and only when the song has a file path; any other
        // scene counts as unencrypted.
        val encrypted = if (scene.category == SceneCategory.Play) {
            songInfo.filePath().isNotEmpty() && CryptoUtils.isEncrypted(songInfo.filePath())
        } else {
            false
        }

        // A null window, null message or blank message all fall through to the block-code lookup,
        // which may itself return null.
        return getAlertWindow(songInfo, scene, downloadQuality, encrypted)?.getMessage()
            ?.takeIf { it.isNotBlank() }
            ?: getBlockMessage(songInfo.blockCode().toInt(), scene)
    }

    fun getAlertWindow(
        songInfo: SongInfo,
        scene: SongScene,
        downloadQuality: SongQuality = SongQuality.NULL,
        encrypted: Boolean
    ): AlertWindow? {
        return alertConfig.findAlertWindow(songInfo.alertId(), scene, downloadQuality, encrypted)
    }

    fun getBlockMessage(blockCode: Int, scene: SongScene = SongScene.defaultScene()): String? {
        return blockConfig.findMessage(blockCode)
    }

    fun init() {
        alertConfig.load()
        blockConfig.load()
    }

    override fun onCreate(runtime: RuntimeContext) {
        // The lateinit fields must be assigned before init runs, because init calls load on both
        // of them.
        alertConfig = AlertConfig(runtime)
        blockConfig = BlockConfig(runtime)
        init()
    }

    override fun onDestroy(runtime: RuntimeContext) {
    }
}
