package com.tencent.blackkey.backend.frameworks.lyric.load.helper

/**
 * The log tag of lyric loading, shared by the screens that load lyrics.
 */
object LyricLoadTag {
    private const val TAG = "LyricLoad"

    @JvmStatic
    fun tag(): String = TAG
}
