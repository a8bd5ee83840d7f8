/*
 * Keeps an in-process map from query-stripped media URIs to local file info, which save and update
 * fill and get reads. onCreate must run first because it creates the map, and calling anything
 * earlier throws on the uninitialised lateinit. The three synchronized methods share the instance
 * lock, and save calls update while still holding it.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio

import android.net.Uri
import android.text.TextUtils
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import java.io.File
import java.util.HashMap
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.data.store.model.LocalFileInfo

@Implementation
@Suppress("unused")
class InMemoryPlayMediaLocalPathRepo : IPlayMediaLocalPathRepo {
    private var context: RuntimeContext? = null
    private lateinit var memoryCache: MutableMap<Uri, LocalFileInfo>

    private fun findAudioLocalFileInfo(uri: Uri): LocalFileInfo? =
        memoryCache[uri]?.let {
            if (TextUtils.isEmpty(it.localPath)) null else it
        }

    /**
     * Drops the query, so a URI ending in ?t=1 and the same URI ending in ?t=2 become one cache
     * key.
     */
    private fun noQuery(uri: Uri): Uri = uri.buildUpon().clearQuery().build()

    @Synchronized
    override fun get(uri: Uri): LocalFileInfo? {
        val noQueryUri = noQuery(uri)
        val info = findAudioLocalFileInfo(noQueryUri)
        if (null != info) {
            // A cached entry is returned only if its path still names an existing regular file;
            // otherwise null is returned, but the entry stays in the map.
            val file = File(info.localPath)
            return if (file.exists() && file.isFile) info else null
        }
        return null
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        memoryCache = HashMap()
    }

    override fun onDestroy(context: RuntimeContext) {
        // ignore
    }

    override fun saveWithoutUpdate(list: List<PlayMediaInfo>) {
        // ignore
    }

    @Synchronized
    override fun save(list: List<PlayMediaInfo>) {
        list.forEach {
            it.localFileInfo?.let { info ->
                memoryCache[noQuery(it.uri)] = info
            }
        }
        // Every item goes through update, including items whose info is null, so save also removes
        // cached entries for URIs that now have no local file.
        val map: Map<Uri, LocalFileInfo?> = list.associate { it.uri to it.localFileInfo }
        update(map)
    }

    @Synchronized
    override fun update(data: Map<Uri, LocalFileInfo?>) {
        data.forEach { (uri, value) ->
            val noQueryUri = noQuery(uri)
            if (value == null) {
                memoryCache.remove(noQueryUri)
            } else {
                memoryCache[noQueryUri] = value
            }
        }
    }
}
