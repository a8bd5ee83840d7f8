package com.tencent.blackkey.backend.frameworks.songswitch.config

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.media.playback.scene.SongScene
import com.tencent.component.song.definition.SongQuality

/**
 * A message shown for songs of one alert id (SongInfo.alertId), in the scenes (SceneCategory
 * names) and download qualities (SongQuality values) it names (none named: all of them), and, when
 * encryptedOnly, only for encrypted local files.
 */
class AlertWindow {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("scenes")
    var scenes: List<String>? = null

    @SerializedName("qualities")
    var qualities: List<Int>? = null

    @SerializedName("encryptedOnly")
    var encryptedOnly: Boolean = false

    @SerializedName("message")
    private var text: String? = null

    fun getMessage(): String? = text

    fun matches(scene: SongScene, downloadQuality: SongQuality, encrypted: Boolean): Boolean =
            (scenes.isNullOrEmpty() || scenes!!.contains(scene.category.name))
                    && (qualities.isNullOrEmpty() || qualities!!.contains(downloadQuality.value))
                    && (!encryptedOnly || encrypted)
}
