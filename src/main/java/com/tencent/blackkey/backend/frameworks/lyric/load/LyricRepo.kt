/*
 * Loads lyrics for a song through three tiers: an in-memory LRU of parsed lyric maps, a disk LRU
 * of raw JSON responses, and a remote loader picked by LoadMode. load() runs each request through
 * a TaskPool keyed by SongId, tries memory first, then disk, then remote with a timeout and one
 * retry; a disk hit also starts a remote refresh in the background. Remote results are parsed into
 * one Lyric per LyricType, written to disk when the loader reports an update, and stored in
 * memory. onCreate must run before any load, because it sets the context that config lookup and
 * the loaders depend on; it also evicts memory entries when song ids change.
 */
package com.tencent.blackkey.backend.frameworks.lyric.load

import android.text.TextUtils
import android.util.LruCache
import androidx.annotation.VisibleForTesting
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.jakewharton.disklrucache.DiskLruCache
import com.tencent.blackkey.backend.frameworks.lyric.load.cache.CachedLyric
import com.tencent.blackkey.backend.frameworks.lyric.load.loader.DoubanLyricLoader
import com.tencent.blackkey.backend.frameworks.lyric.load.loader.V1LyricLoader
import com.tencent.blackkey.backend.frameworks.lyric.load.loader.V2LyricLoader
import com.tencent.blackkey.backend.frameworks.lyric.load.qrc.QRCDecryptImpl
import com.tencent.blackkey.backend.frameworks.lyric.load.response.LyricResponse
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.ICleanable
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.ITrimable
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.GsonHelper
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.media.util.lyric.process.LyricPostProcessor
import com.tencent.blackkey.media.util.task.TaskPool
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.isEmpty
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import engine.lyric.base.Lyric
import engine.lyric.fake.FakeLyricParser
import engine.lyric.lrc.LrcParser
import engine.lyric.qrc.QrcParser
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.io.OutputStreamWriter
import java.util.HashMap
import java.util.concurrent.TimeUnit

@Export(config = LyricConfig::class)
class LyricRepo : IManager, ITrimable, ICleanable {

    private val TAG = "LyricRepo"

    enum class LoadMode {
        V1,
        V2,
        DOUBAN,
    }

    private val bid: String by ManifestArgStringDelegate { context.rootContext }
    private lateinit var context: RuntimeContext
    private lateinit var songInfoWatcher: Disposable
    /**
     * Holds parsed maps for at most 15 songs; onTrimMemory shrinks it to 2. Empty maps from remote
     * are cached too, so a later memory hit can return an empty map.
     */
    private val memoryCache = LruCache<SongId, Map<LyricType, Lyric>>(15)
    private val qrcDecryptImpl by lazy {
        QRCDecryptImpl()
    }
    /**
     * Assigned only inside ensureFileCache, which reopens it if it is uninitialised or closed, for
     * example after cleanLocalCache has deleted it.
     */
    private lateinit var fileCache: DiskLruCache

    internal data class LyricBundle(val songId: SongId, val lyric: Map<LyricType, Lyric>)

    /**
     * The lambda gives TaskPool the key for each result bundle, and load() puts tasks under the
     * same SongId.
     */
    private val taskPool = TaskPool<SongId, LyricBundle>({ it.songId }, TAG)

    /**
     * Returns an empty Maybe on a miss, so the switchIfEmpty chain in load() falls through to the
     * disk cache.
     */
    private fun fetchFromMemory(songInfo: SongInfo): Maybe<Map<LyricType, Lyric>> {
        val songId = SongId(songInfo)
        return memoryCache.get(songId)?.let {
            Maybe.just(it)
        } ?: Maybe.empty()
    }

    /**
     * The local response is wrapped as CachedLyric so the loader can compare against it and report
     * isUpdated. The new response is parsed even when it goes unused. If there is no update, the
     * local copy is parsed, or an empty map is returned when there is none. Every successful
     * outcome, including an empty map, replaces the memory entry.
     */
    private fun fetchFromRemote(songInfo: SongInfo, local: LyricResponse?, mode: LoadMode): Single<Map<LyricType, Lyric>> {
        return when (mode) {
            LoadMode.V1 -> V1LyricLoader(context, bid)
            LoadMode.V2 -> V2LyricLoader(bid)
            LoadMode.DOUBAN -> DoubanLyricLoader(bid)
        }
                .load(songInfo, local?.let { CachedLyric(it) })
                .map {
                    val ret = parseResponse(it)
                    if (it.isUpdated) {
                        // Fire-and-forget: saveToLocal already logs and swallows its own errors,
                        // so the disposable is not kept.
                        saveToLocal(songInfo, it).subscribe()
                        L.info(TAG, "use lyric from remote.")
                        ret
                    } else {
                        if (local != null) {
                            L.info(TAG, "no update from remote. use local cache")
                            parseResponse(local)
                        } else {
                            L.info(TAG, "no lyric from remote and cache.")
                            emptyMap()
                        }
                    }
                }
                .doOnSuccess {
                    memoryCache.put(SongId(songInfo), it)
                }
    }

    /**
     * Entries are keyed by songId.key plus "v1" and hold one value at index 0, the JSON of a
     * LyricResponse. The result is empty on a missing entry, on a response whose four texts are
     * all null or empty, or on any open, read or parse error, which is logged and then completed.
     */
    private fun loadLocalCache(songInfo: SongInfo): Maybe<LyricResponse> {
        val songId = SongId(songInfo)

        return ensureFileCache().flatMapMaybe { cache ->
            val edit = cache.get("${songId.key}v1")
            if (edit == null) {
                L.info(TAG, "[loadLocalCache] $songId, not found. ")
                Maybe.empty()
            } else {
                L.info(TAG, "[loadLocalCache] $songId, length: ${edit.getLength(0)}. ")
                val li = edit.getInputStream(0).use {
                    GsonHelper.fromJson(JsonParser().parse(JsonReader(it.bufferedReader())), LyricResponse::class.java)
                }
                L.info(TAG, "[loadLocalCache] $songId, lrc: ${li.lrc?.length ?: 0}, " +
                        "qrc: ${li.qrc?.length ?: 0}, roma: ${li.roma?.length ?: 0}, " +
                        "trans: ${li.trans?.length ?: 0}")
                val empty = listOf(li.lrc, li.qrc, li.roma, li.trans).all { it.isNullOrEmpty() }
                if (!empty) {
                    Maybe.just(li)
                } else {
                    Maybe.empty()
                }
            }
        }.doOnError {
            L.error(TAG, it, "failed to read from local: $songId")
        }.onErrorComplete()
    }

    /**
     * Tries every LyricType and skips those whose text is empty or fails to parse, so the map may
     * be empty even for a non-empty response.
     */
    private fun parseResponse(li: LyricResponse): Map<LyricType, Lyric> {
        return HashMap<LyricType, Lyric>().also { map ->
            LyricType.values().forEach {
                parseToLyric(li, it)?.let { lyricInfo ->
                    map[it] = lyricInfo
                }
            }
        }
    }

    /**
     * Chooses the source text per type. Normal prefers qrc (fmt true) over lrc, while translation
     * and roma always use the LRC parser. Any text starting with "fakelyric" has that prefix
     * stripped and goes to FakeLyricParser whatever fmt is. For example, "fakelyric[00:01]hi" is
     * passed as "[00:01]hi".
     */
    private fun parseToLyric(li: LyricResponse, type: LyricType): Lyric? {
        var orig: String?
        var fmt: Boolean
        when (type) {
            // qrc takes precedence over lrc
            LyricType.normal -> when {
                TextUtils.isEmpty(li.qrc).not() -> {
                    orig = li.qrc
                    fmt = true
                }
                TextUtils.isEmpty(li.lrc).not() -> {
                    orig = li.lrc
                    fmt = false
                }
                else -> {
                    orig = null
                    fmt = false
                }
            }
            LyricType.translation -> {
                orig = li.trans
                fmt = false
            }
            LyricType.roma -> {
                orig = li.roma
                fmt = false
            }
        }
        if (TextUtils.isEmpty(orig)) {
            return null
        }
        // Asserts non-null so that orig smart-casts to String in the parser calls below.
        orig!!
        val result = when {
            orig.startsWith("fakelyric") -> FakeLyricParser(orig.substring("fakelyric".length, orig.length), qrcDecryptImpl).parse(true)
            fmt -> QrcParser(orig, qrcDecryptImpl).parse(true)
            else -> LrcParser(orig, qrcDecryptImpl).parse(true)
        }?.let {
            LyricPostProcessor.process(it)
        }
        // The original text is attached only when parsing produced at least one sentence.
        if (!result?.mSentences.isNullOrEmpty()) {
            result?.setOriginalText(orig, false)
        }
        return result
    }

    /**
     * DiskLruCache.edit returns null while another editor is open for the same key; this write is
     * then skipped, not queued. A failed write aborts the edit so that no partial entry is
     * committed, and all errors are logged and completed.
     */
    private fun saveToLocal(songInfo: SongInfo, response: LyricResponse): Completable {
        val songId = SongId(songInfo)
        return ensureFileCache().map {
            val edit = it.edit("${songId.key}v1")
            if (edit == null) {
                L.warn(TAG, "another write is performing. ignore this one.")
            } else {
                try {
                    edit.newOutputStream(0).let {
                        OutputStreamWriter(it, Charsets.UTF_8).buffered().use { writer ->
                            writer.write(GsonHelper.toJson(response))
                        }
                    }
                    edit.commit()
                } catch (e: Throwable) {
                    edit.abort()
                }
            }
        }.doOnError {
            L.error(TAG, it, "failed to write to local: $songId")
        }.ignoreElement().onErrorComplete()
    }

    private fun getStorage(): FileStorage {
        return context.getConfig(LyricConfig::class.java).storage
    }

    /**
     * Opening happens inside fromCallable, so it runs on the subscriber's thread. The cache uses
     * app version 1, one value per key, and a 10 * 1024 * 1024 = 10485760 byte limit.
     */
    private fun ensureFileCache(): Single<DiskLruCache> {
        return Single.fromCallable<DiskLruCache> {
            if (::fileCache.isInitialized && !fileCache.isClosed) {
                fileCache
            } else {
                fileCache = DiskLruCache.open(getStorage().rootDir, 1, 1, 10L * 1024 * 1024)
                fileCache
            }
        }
    }

    /**
     * Uses V1 as the default mode.
     */
    fun load(songInfo: SongInfo): Single<Map<LyricType, Lyric>> {
        return load(songInfo, LoadMode.V1)
    }

    /**
     * An empty song or id 0 short-circuits to an empty map without touching any cache.
     */
    fun load(songInfo: SongInfo, mode: LoadMode): Single<Map<LyricType, Lyric>> {
        if (songInfo.isEmpty()) {
            return Single.just(mapOf())
        }
        if (songInfo.id == 0L) {
            return Single.just(mapOf())
        }

        val songId = SongId(songInfo)
        // On a disk hit, the parsed local lyrics are returned at once. A separate remote fetch,
        // given that local response, then refreshes the disk and memory entries. If the local
        // response parses to nothing, the chain falls through to a remote fetch with no local
        // copy. That fetch times out after 10 seconds, is retried once (two attempts in total),
        // and otherwise ends as an empty map.
        return taskPool.put(listOf(songId)) {
            // memory first, then local cache (refreshed from remote in background), then remote
            fetchFromMemory(songInfo)
                    .switchIfEmpty(loadLocalCache(songInfo)
                            .doOnSuccess {
                                // Both success and error are ignored here; the refresh only
                                // matters for its cache side effects.
                                fetchFromRemote(songInfo, it, mode).subscribe({ }, { })
                            }
                            .flatMap {
                                val lyrics = parseResponse(it)
                                if (lyrics.isEmpty()) {
                                    L.warn(TAG, "[load] $songId, local response is empty. ")
                                    Maybe.empty()
                                } else {
                                    Maybe.just(lyrics)
                                }
                            }
                            .switchIfEmpty(
                                    fetchFromRemote(songInfo, null, mode)
                                            .timeout(10, TimeUnit.SECONDS)
                                            .retry(1)
                                            .onErrorResumeNext {
                                                Single.just(emptyMap())
                                            }
                            )
                    )
                    .doOnSubscribe {
                        L.info(TAG, "start load: ${songInfo.name}. $songId")
                    }
                    .map {
                        listOf(LyricBundle(songId, it))
                    }
        }.map {
            // The task emits a one-element list, so first() is this song's bundle.
            it.first().lyric
        }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context

        // Whenever a SongInfoRepository event carries an "id" change set, each listed SongInfo's
        // parsed lyrics are dropped from memory, so the next load goes back to disk or remote.
        songInfoWatcher = context.getManager(SongInfoRepository::class.java)
                .getEvent().observe()
                .subscribe({
                    (it.changes["id"] as Set<*>?)?.forEach {
                        memoryCache.remove(SongId(it as SongInfo))
                    }
                }, { })
    }

    override fun onDestroy(context: RuntimeContext) {
        songInfoWatcher.dispose()
        taskPool.dispose()
    }

    override fun cleanLocalCache() {
        // Blocks the caller. DiskLruCache.delete also closes the cache, which is why
        // ensureFileCache reopens it on next use.
        ensureFileCache().blockingGet().delete()
    }

    override fun getLocalCacheSize(): Long {
        // Blocks the caller and returns the disk cache's current size in bytes.
        return ensureFileCache().blockingGet().size()
    }

    @VisibleForTesting
    internal fun fetchFromRemote(songInfo: SongInfo, local: LyricResponse?): Single<Map<LyricType, Lyric>> {
        return fetchFromRemote(songInfo, local, LoadMode.V1)
    }

    override fun onTrimMemory(level: Int) {
        // Shrinks to 2 entries for every trim level; the level is not inspected.
        memoryCache.trimToSize(2)
    }
}
