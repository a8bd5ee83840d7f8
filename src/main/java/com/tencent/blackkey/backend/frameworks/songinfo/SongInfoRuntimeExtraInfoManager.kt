package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import g.a.e.d.c_2

/**
 * Keeps one SongInfoExtra per song id. The store is built with the instance, so onCreate has
 * nothing to set up.
 */
class SongInfoRuntimeExtraInfoManager : IManager {

    private val map = c_2<SongInfoExtra>()

    fun get(id: Long): SongInfoExtra? = map.c(id)

    fun set(id: Long, info: SongInfoExtra) {
        map.a(id, info)
    }

    fun remove(id: Long) {
        map.f(id)
    }

    override fun onCreate(runtime: RuntimeContext) {
    }

    override fun onDestroy(runtime: RuntimeContext) {
        map.c()
    }
}
