package com.tencent.blackkey.backend.frameworks.streaming.audio.config

/**
 * The app config's "audioStreaming" member: how many seconds of the next song are preloaded.
 */
class StreamingConfig(val preloadSeconds: Int = 0)
