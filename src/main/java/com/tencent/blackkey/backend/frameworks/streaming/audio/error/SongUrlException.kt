package com.tencent.blackkey.backend.frameworks.streaming.audio.error

/**
 * Getting the play link of a song failed; errorCode is the server's or the fetcher's code
 * (104003: no right to play, 26: timed out).
 */
class SongUrlException(val errorCode: Int, message: String) : Exception(message)
