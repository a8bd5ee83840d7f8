package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.definition.SongType

/**
 * One song to ask the server about.
 */
data class SongQuery(val id: Long, val type: SongType)
