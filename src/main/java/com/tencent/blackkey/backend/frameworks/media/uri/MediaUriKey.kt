package com.tencent.blackkey.backend.frameworks.media.uri

/**
 * Query keys a play media uri carries beside the song's own. hostSongInfoExtra is what the host
 * says of the song when it queues it (e.g. that it plays on a trial quota).
 */
enum class MediaUriKey {
    hostSongInfoExtra
}
