/*
 * Attribute repository backed by the play-media database, where stored media Uris carry their
 * attributes as query parameters, with a HashMap keyed by query-free Uri caching what has been
 * read. get strips the query and serves the cache. On a miss it queries a record by the bare Uri
 * followed by "?%", then parses that record's query into the map. update writes the cache,
 * rewrites the Uri of each matching record with merged parameters, and saves them all in one
 * batch, while save only fills the cache. The public methods are synchronized on the instance, and
 * onCreate must run first to set the context and the map.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.net.Uri
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.data.store.model.MediaRecord

@MultipleProcess
@Implementation
class PlayMediaAttributeRepo : IManager, IPlayMediaAttributeRepo {

    private val TAG = "PlayMediaAttributeRepo"
    private lateinit var memoryCache: MutableMap<Uri, Map<String, String>>
    private lateinit var context: RuntimeContext

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        memoryCache = HashMap()
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super<IPlayMediaAttributeRepo>.onLifeCycle(event)
    }

    private fun Uri.noQuery(): Uri = buildUpon().clearQuery().build()

    private fun findAudioMediaAttribute(uri: Uri): Map<String, String> {
        return if (memoryCache.containsKey(uri)) {
            memoryCache[uri]!!
        } else {
            // stored uris carry their attributes as query parameters
            val record =
                context.getConfig(MediaConfig::class.java).database().playMediaDao().queryByUri("$uri?%")
            if (record == null) {
                L.e(TAG, "[findAudioLocalFileInfo] not PlayMedia was found in database: $uri")
                return emptyMap()
            } else {
                val newUri = Uri.parse(record.uri)
                val value = getValue(newUri)
                // Cached under the query-free key, so the database is read once per Uri; a lookup
                // that finds no record is not cached and queries again next time.
                memoryCache[uri] = value
                value
            }
        }
    }

    private fun getValue(uri: Uri): Map<String, String> =
        mutableMapOf<String, String>().also { map ->
            uri.queryParameterNames.forEach { key ->
                map[key] = uri.getQueryParameter(key)!!
            }
        }

    @Synchronized
    override fun save(list: List<PlayMediaInfo>) {
        list.forEach {
            val value = getValue(it.uri)
            memoryCache[it.uri.noQuery()] = value
        }
    }

    @Synchronized
    override fun update(data: Map<Uri, Map<String, String>>) {
        val list = mutableListOf<MediaRecord>()
        val playListDao = context.getConfig(MediaConfig::class.java).database().playMediaDao()
        data.forEach { (newUri, attr) ->
            val no = newUri.noQuery()
            memoryCache[no] = attr
            val media = playListDao.queryByUri("$no?%")
            if (media != null) {
                val originalUri = Uri.parse(media.uri)
                val uriBuilder =
                    Uri.Builder().scheme(originalUri.scheme).authority(originalUri.authority)
                        .path(originalUri.path)
                // Keeps the original parameters that attr does not replace, then appends every
                // attr entry, so new values win: the original a=1&b=2 with attr {b=3} becomes
                // a=1&b=3.
                originalUri.queryParameterNames.filterNot { attr.containsKey(it) }.forEach { k ->
                    uriBuilder.appendQueryParameter(k, originalUri.getQueryParameter(k))
                }
                attr.forEach { (k, v) ->
                    uriBuilder.appendQueryParameter(k, v)
                }
                media.uri = uriBuilder.build().toString()
                list.add(media)
            }
        }
        // All matched records are written in one batch; Uris without a database record change only
        // the cache.
        playListDao.update(list)
    }

    @Synchronized
    override fun get(uri: Uri): Map<String, String> {
        return findAudioMediaAttribute(uri.noQuery())
    }
}
