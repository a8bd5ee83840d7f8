package com.tencent.blackkey.backend.frameworks.streaming.audio.cache

/**
 * A song's first piece as AudioFirstPieceManager hands it out: the whole file's length (0 = none
 * cached) and, for a preloaded EKey stream, the key that came with its link.
 */
class FirstPieceInfo(val totalLength: Long, val eKey: String?)
