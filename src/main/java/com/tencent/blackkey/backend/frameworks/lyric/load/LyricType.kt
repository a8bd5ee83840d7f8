package com.tencent.blackkey.backend.frameworks.lyric.load

/**
 * The kinds of lyrics of a song: the original text, its romanisation and its translation.
 */
enum class LyricType {
    normal,
    roma,
    translation
}
