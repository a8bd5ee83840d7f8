/*
 * Maps play-media URIs to their local file records, with an in-memory map in front of the
 * play-list database table. Every key has its query string stripped, so the same track with
 * different query parameters shares one entry. get checks the cache, then does a blocking database
 * lookup, and finally checks that the file is on disk. save writes to memory at once and to the
 * database on a background thread, while saveWithoutUpdate writes to memory only. onCreate must
 * run before any other call, or the lateinit fields throw.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.net.Uri
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.streaming.audio.IPlayMediaLocalPathRepo
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.data.store.model.LocalFileInfo

@MultipleProcess
@Implementation
class PlayMediaLocalPathRepo : IManager, IPlayMediaLocalPathRepo {

    private val TAG = "PlayMediaLocalPathRepo"

    private lateinit var context: RuntimeContext
    private lateinit var memoryCache: MutableMap<Uri, LocalFileInfo>

    // Checks the memory cache first, then the stored record whose uri matches with any query string.
    private fun findAudioLocalFileInfo(uri: Uri): LocalFileInfo? = runBlocking<LocalFileInfo?>(Dispatchers.IO) {
        val localFileInfo = memoryCache[uri] ?: context.getConfig(MediaConfig::class.java)
            .database()
            .playListDao()
            .findByUri("$uri?%")
            ?.localFileInfo
            ?: return@runBlocking null
        // Records with a null or empty path count as absent and are not cached, so they are looked
        // up again on the next call.
        if (localFileInfo.localPath.isNullOrEmpty()) {
            return@runBlocking null
        }
        memoryCache[uri] = localFileInfo
        localFileInfo
    }

    /**
     * For example, a URI ending in b.mp3?x=1 becomes one ending in b.mp3, matching how keys are
     * stored.
     */
    private fun noQuery(uri: Uri) = uri.buildUpon().clearQuery().build()

    @Synchronized
    override fun get(uri: Uri): LocalFileInfo? {
        val localFileInfo = findAudioLocalFileInfo(noQuery(uri)) ?: return null
        // A missing file or a directory yields null, but the cached entry stays, so every call
        // checks the disk again.
        return if (!File(localFileInfo.localPath).let { it.exists() && it.isFile })
            null
        else localFileInfo
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        memoryCache = hashMapOf()
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    @Synchronized
    override fun update(data: Map<Uri, LocalFileInfo?>) {
        val songInfoStorageDao = context.getConfig(MediaConfig::class.java)
            .database()
            .playListDao()

        // Memory changes first, and a null value removes the entry, so callers can clear a URI
        // this way.
        for ((uri, localFileInfo) in data.map { noQuery(it.key) to it.value }) {
            if (localFileInfo == null) {
                memoryCache.remove(uri)
            } else {
                memoryCache[uri] = localFileInfo
            }
        }

        // Only URIs that have a stored record are written, all in one updateAll call, and a null
        // value clears that record's localFileInfo.
        data.map { noQuery(it.key) to it.value }.map { (uri, localFileInfo) ->
            songInfoStorageDao.findByUri("$uri?%")?.apply {
                this.localFileInfo = localFileInfo
            }
        }.let {
            songInfoStorageDao.updateAll(it.filterNotNull())
        }
    }

    @Synchronized
    override fun save(infos: List<PlayMediaInfo>) {
        infos.forEach {
            val localFile = it.localFileInfo
            if (localFile != null) {
                memoryCache[noQuery(it.uri)] = localFile
            }
        }

        // associateBy keeps the last item for a repeated URI. The update runs on an io thread,
        // waits for this object's lock, and its errors are dropped.
        Completable.fromAction { update(infos.associateBy({ it.uri }, { it.localFileInfo })) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    @Synchronized
    override fun saveWithoutUpdate(list: List<PlayMediaInfo>) {
        list.forEach {
            val localFile = it.localFileInfo
            if (localFile != null) {
                memoryCache[noQuery(it.uri)] = localFile
            }
        }
    }
}
