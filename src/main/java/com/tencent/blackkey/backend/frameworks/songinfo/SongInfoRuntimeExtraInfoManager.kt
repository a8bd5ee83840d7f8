/*
 * Keeps SongInfoExtra objects in memory, keyed by a long id, in one LongSparseArray with get, set
 * and remove. Setting an existing id replaces its entry, and onDestroy empties the map.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import androidx.collection.LongSparseArray

class SongInfoRuntimeExtraInfoManager : IManager {

    private val map = LongSparseArray<SongInfoExtra>()

    fun get(id: Long): SongInfoExtra? = map.get(id)

    fun set(id: Long, info: SongInfoExtra) {
        map.put(id, info)
    }

    fun remove(id: Long) {
        map.remove(id)
    }

    override fun onCreate(runtime: RuntimeContext) {
    }

    override fun onDestroy(runtime: RuntimeContext) {
        map.clear()
    }
}
