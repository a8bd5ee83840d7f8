/*
 * Keeps media attributes in a process-local HashMap keyed by each Uri with its query removed. save
 * takes the attributes from the query parameters of each PlayMediaInfo Uri, update stores the
 * given maps as they are, and get strips the query from the lookup Uri. Because of this, every
 * query variant of a Uri maps to the same entry, and a Uri never seen returns an empty map.
 * onCreate must run before any other call because it creates the map.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.net.Uri
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import dordara.paradox.data.entity.PlayMediaInfo

@Implementation
class InMemoryPlayMediaAttributeRepo : IPlayMediaAttributeRepo {

    private lateinit var memoryCache: MutableMap<Uri, Map<String, String>>

    override fun onCreate(context: RuntimeContext) {
        memoryCache = HashMap()
    }

    override fun onDestroy(context: RuntimeContext) {
        memoryCache.clear()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    private fun Uri.noQuery(): Uri = buildUpon().clearQuery().build()

    private fun findAudioMediaAttribute(uri: Uri): Map<String, String> {
        return memoryCache[uri] ?: emptyMap()
    }

    private fun getValue(uri: Uri): Map<String, String> =
        mutableMapOf<String, String>().also { map ->
            uri.queryParameterNames.forEach { key ->
                map[key] = uri.getQueryParameter(key)!!
            }
        }

    override fun save(list: List<PlayMediaInfo>) {
        list.forEach {
            val value = getValue(it.uri)
            memoryCache[it.uri.noQuery()] = value
        }
    }

    override fun update(data: Map<Uri, Map<String, String>>) {
        data.forEach { (newUri, attr) ->
            val no = newUri.noQuery()
            memoryCache[no] = attr
        }
    }

    override fun get(uri: Uri): Map<String, String> {
        return findAudioMediaAttribute(uri.noQuery())
    }
}
