package com.tencent.blackkey.media.playback.scene

/**
 * What a song is used for: playing it or downloading it.
 */
enum class SceneCategory {
    Play,
    Download
}
