package com.tencent.blackkey.backend.frameworks.songswitch.config

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.common.frameworks.config.ConfigHolder
import com.tencent.blackkey.common.frameworks.config.IConfigManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.playback.scene.SongScene
import com.tencent.component.song.definition.SongQuality

/**
 * The alert windows of the app's config (member "songAlert": {"windows": [...]}).
 */
class AlertConfig(private val runtime: RuntimeContext) {
    private class Windows {
        @SerializedName("windows")
        var windows: List<AlertWindow>? = null
    }

    @Volatile
    private var windows: List<AlertWindow> = emptyList()

    fun load() {
        windows = runtime.getManager(IConfigManager::class.java)
                .getOrRegister(Windows::class.java, "", ConfigHolder(CONFIG_NAME))?.windows.orEmpty()
    }

    /** null for alert id 0 (no alert) and when no window of the id fits the scene **/
    fun findAlertWindow(alertId: Int, scene: SongScene, downloadQuality: SongQuality, encrypted: Boolean): AlertWindow? =
            if (alertId == 0) null else windows.firstOrNull { it.id == alertId && it.matches(scene, downloadQuality, encrypted) }

    companion object {
        const val CONFIG_NAME = "songAlert"
    }
}
