package com.tencent.blackkey.media.playback.scene

/**
 * Where a song is used, by the kind of use (the alert windows and block messages of a song depend
 * on it).
 */
class SongScene(val category: SceneCategory) {
    override fun toString(): String = "SongScene($category)"

    companion object {
        private val PLAY = SongScene(SceneCategory.Play)

        @JvmStatic
        fun defaultScene(): SongScene = PLAY
    }
}
