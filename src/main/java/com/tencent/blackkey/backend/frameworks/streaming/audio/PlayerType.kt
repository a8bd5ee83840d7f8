package com.tencent.blackkey.backend.frameworks.streaming.audio

/** The decoder a file was played with; decode error records are kept per decoder. */
enum class PlayerType {
    QQMusic
}
