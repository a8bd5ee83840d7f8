package com.tencent.component.song

import com.google.gson.Gson

/**
 * The Gson that song columns (singers, file info) are stored with.
 */
object SongGson {
    @JvmField
    val gson: Gson = Gson()
}
