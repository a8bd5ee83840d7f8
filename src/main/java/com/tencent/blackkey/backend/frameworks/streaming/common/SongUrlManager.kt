/*
 * Resolves playable stream URLs for songs, keyed by each song's file name, and keeps them in a
 * 1000-entry cache tagged with the user id (uin) current when they were fetched. fetch tries the
 * cache first. On a miss it either starts a network request or joins one already running for the
 * same file, blocks on its own CountDownLatch, then reads the cache again. request marks files as
 * in flight, retries once, and caches entries only if the uin is unchanged. It releases all
 * latches and in-flight marks on success, error or dispose. prefetch batches uncached songs that
 * are not in flight into one request without waiting. onCreate must run first, because the context
 * is lateinit.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common

import android.text.TextUtils
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerDataSourceService
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchResult
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Implementation
@Suppress("MemberVisibilityCanBePrivate", "unused")
open class SongUrlManager : ISongUrlManager {
    /**
     * Guards cacheMap and reads of uin together, so a cache entry and the current user are always
     * compared under the same lock.
     */
    private val cacheAndUserLock = Any()

    // 保存Song的歌曲链接cache
    private val cacheMap: MutableMap<String, CacheEntry> = FifoCache(1000)

    // 当前正在获取的歌曲
    private val fetchingFileNameMap = HashMap<String, FetchInfo>()

    // 获取等待队列
    private val fetchWaitLatches = ConcurrentHashMap<String, MutableList<CountDownLatch>>()

    /**
     * Defaults returned by the overridable getters below; subclasses replace behaviour by
     * overriding getErrorTracker and getProtocol, not these fields.
     */
    private val errorTracker: ErrorTracker = DefaultErrorTracker()

    private val protocol: EncryptedSongProtocol = DefaultProtocol()

    /**
     * Set in onCreate; reading uin or building a request before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: RuntimeContext
    /**
     * Recomputed on every read, so a login change is seen immediately by cache checks and response
     * handling.
     */
    private val uin: String
        get() = synchronized(cacheAndUserLock) {
            getUinInternal(context)
        }

    protected open fun getDeviceUniqueId(context: RuntimeContext): String? {
        return context.getManager(DeviceInfoManager::class.java).openUdid
    }

    protected open fun getErrorTracker(): ErrorTracker {
        return errorTracker
    }

    protected open fun getProtocol(): EncryptedSongProtocol {
        return protocol
    }

    @Throws(SongUrlException::class)
    override fun fetch(song: StreamingSong, options: FetchOptions, decrypt: Boolean): FetchResult {
        L.debug(TAG, "[fetch] enter. song: $song")

        //只负责拿到url
        var result: FetchResult? = null
        val enterTime = System.currentTimeMillis()
        val fetchInfo = FetchInfo(song)
        val fileName = fetchInfo.fileName
        // A song without a file name cannot be cached or tracked, so it fails at once with code
        // 20.
        if (TextUtils.isEmpty(fileName)) {
            L.warn(TAG, "[fetch] can't get fileName. return null!")
            throw SongUrlException(20, "can't get fileName")
        }

        result = getFromCache(fetchInfo)

        if (result != null) {
            L.debug(TAG, "[fetch] hit cache. song: %s, cache: %s", song, result)
            if (options.reportStatistics) {
                sendStatistics(FETCH_RESULT_CACHE_HIT)
            }
            return result
        }

        if (options.reportStatistics) {
            sendStatistics(FETCH_RESULT_MISS)
        }

        // The latch is registered before checking for an in-flight request. A request that
        // finishes between the check and await therefore still counts it down instead of leaving
        // this caller to time out.
        val latch = addLatch(fileName)

        // 判断该歌曲的链接是否正在下载中
        val under_downloading = synchronized(fetchingFileNameMap) {
            isFetchingLocked(fileName)
        }

        // The request is awaited here with errors swallowed. Its termination clears this file's
        // latches, so for the initiating caller the latch is normally already released when await
        // runs. The timeout mainly bounds callers that joined someone else's request.
        if (!under_downloading) {
            // 没有正在下载，则进行网络请求，否则等待
            request(
                listOf(fetchInfo),
                options.fetchType, decrypt
            ).onErrorResumeNext(Maybe.empty()).blockingGet()
        } else {
            L.debug(TAG, "[fetch] under fetching already. do not request.")
        }

        try {
            L.debug(
                TAG,
                "[fetch] awaiting... filename: %s, song: %s",
                fileName,
                song
            )
            // The boolean result is ignored; a timeout simply falls through to the second cache
            // read.
            latch.await(options.timeout, options.timeUnit)
        } catch (e: InterruptedException) {
            L.error(TAG, "[fetch] interrupted!", e)
        } finally {
            // Removes only this caller's latch; other callers for this file keep waiting.
            synchronized(fetchWaitLatches) {
                fetchWaitLatches[fileName]?.let {
                    it.remove(latch)
                    if (it.isEmpty()) fetchWaitLatches.remove(fileName)
                }
            }
        }

        // Still null if the request failed, timed out, was dropped because the uin changed, or its
        // entry was rejected or not valid.
        result = getFromCache(fetchInfo)
        getErrorTracker().markResult(fileName, result != null)

        if (result == null) {
            // 拿不到结果时，获取具体的失败原因抛出
            val errorCode = getErrorTracker().getErrorCode(
                fetchInfo.fileName,
                1
            )
            L.warn(TAG, "[fetch] still no result! song: $song")
            throw SongUrlException(errorCode, "获取链接返回失败")
        } else {
            L.debug(
                TAG,
                "[fetch] got result! song: $song, time: " + (System.currentTimeMillis() - enterTime)
            )
        }
        return result
    }

    /**
     * 获取缓存
     */
    private fun getFromCache(fetchInfo: FetchInfo): CacheEntry? {
        val nowUin: String

        val result: CacheEntry?

        synchronized(cacheAndUserLock) {
            result = cacheMap[fetchInfo.fileName]
            nowUin = uin
        }

        if (result == null) {
            return null
        }

        if (!result.valid) {
            return null
        }

        if (result.uin != nowUin) {
            return null
        }
        return result
    }

    /**
     * 网络请求
     */
    private fun request(
        fetchInfoList: Collection<FetchInfo>,
        optFetchType: Int,
        decrypt: Boolean
    ): Maybe<ProtocolResponse> {
        val uin = uin
        val errorTracker = getErrorTracker()
        // The tracking pack is created even for an empty list, before the early return below.
        val pack = errorTracker.track(fetchInfoList.map { it.fileName }, optFetchType, uin)
        L.debug(TAG, "[request] enter. fetchInfoList: " + getSongName(fetchInfoList))

        if (fetchInfoList.isEmpty()) {
            L.debug(TAG, "[request] empty request. return empty.")
            return Maybe.empty()
        }

        val request = ProtocolRequest(
            ArrayList(fetchInfoList),
            uin,
            getDeviceUniqueId(context),
            optFetchType
        )

        val protocol = (if (decrypt) getProtocol().getDownUrl(request) else getProtocol().getVkey(request))

        return protocol
            .doOnSubscribe(Consumer {
                // Sits upstream of retryWhen, so a retry re-subscribes and re-marks the files with
                // the same FetchInfo objects. Their fetchStartTime does not change.
                synchronized(fetchingFileNameMap) {
                    fetchInfoList.forEach {
                        val filename = it.fileName
                        if (!TextUtils.isEmpty(filename)) {
                            fetchingFileNameMap[filename] = it
                        }
                    }
                }
            })
            .retryWhen(RetryWithDelay(1, 500))
            .doOnSuccess(Consumer {
                synchronized(cacheAndUserLock) {
                    val currentUin = this@SongUrlManager.uin
                    // Throwing turns the success into an error. doOnError then logs it and the
                    // tracker records a failure, and nothing is cached for the old user.
                    if (uin != currentUin) {
                        throw RuntimeException("uin not match! abandon this response! currentUin: $currentUin, now: $uin")
                    } else {
                        getErrorTracker().onResponse(pack, DefaultErrorTracker.ResponseResult(it))
                        addToCache(it, uin)
                    }
                }
            })
            .doOnError(Consumer<Throwable> {
                L.error(TAG, "[request] failed! pack: $pack", it)
                getErrorTracker().onFailure(pack, it)
            })
            // Cleared before the caller gets the outcome, so a fetch right after it does not find
            // the file still marked as fetching.
            .doOnEvent { _, _ -> clearAwaiting(fetchInfoList) }
            .doOnDispose { clearAwaiting(fetchInfoList) }
            .toMaybe()
    }

    /**
     * Wakes every waiter for each file before unmarking it. After a failure the woken callers find
     * a cache miss and throw.
     */
    private fun clearAwaiting(fetchInfoList: Collection<FetchInfo>) {
        L.debug(TAG, "[request] clearAwaiting")
        val fileNames = fetchInfoList.map { it.fileName }
        fileNames.forEach {
            clearLatch(it)
        }
        synchronized(fetchingFileNameMap) {
            fileNames.forEach {
                fetchingFileNameMap.remove(it)
            }
        }
    }

    /**
     * Drops all in-flight marks but leaves latches untouched. Existing waiters still wait for
     * their timeout or a later clearLatch.
     */
    protected fun clearFetching() = synchronized(fetchingFileNameMap) {
        fetchingFileNameMap.clear()
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    /**
     * 是否正在获取该歌曲
     * */
    private fun isFetchingLocked(filename: String) =
        fetchingFileNameMap[filename]?.run { System.currentTimeMillis() - fetchStartTime <= 120_000L } ?: false

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 等待队列
     * */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private fun addLatch(fileName: String): CountDownLatch {
        L.debug(TAG, "[addLatch] $fileName")
        val latch = CountDownLatch(1)
        synchronized(fetchWaitLatches) {
            fetchWaitLatches.getOrPut(fileName) { mutableListOf() }.add(latch)
        }
        return latch
    }

    /**
     * Takes the whole list out under the lock and counts down outside it. Any latch added
     * afterwards starts a fresh list.
     */
    private fun clearLatch(fileName: String) {
        L.debug(TAG, "[clearLatch] $fileName")
        val latches: List<CountDownLatch>?
        synchronized(fetchWaitLatches) {
            latches = fetchWaitLatches.remove(fileName)
        }
        latches?.forEach {
            it.countDown()
        }
    }

    /**
     * 缓存网络请求返回的链接
     * */
    private fun addToCache(response: ProtocolResponse, uin: String) {
        L.debug(
            TAG,
            "[request] got response. adding to cache. size: " + response.entries.size + ", uin: $uin"
        )

        response.entries.forEach { entry ->
            L.debug(TAG, "[request] handling entry: $entry")
            addToCache(entry, response, uin)
            clearLatch(entry.fileName)
        }

        L.debug(TAG, "[request] done adding to cache.")
    }

    /**
     * Drops the cache entry whose key matches the URL's file name, forcing the next fetch to go to
     * the network.
     */
    override fun invalidateCache(streamUrl: String?) {
        if (TextUtils.isEmpty(streamUrl)) {
            return
        }
        synchronized(cacheAndUserLock) {
            val filename = parseFileName(streamUrl!!)
            // Returns without removing anything when no file name can be parsed.
            val remove = cacheMap.remove(filename ?: return)
            L.debug(TAG, "[invalidateCache] cache removed: " + remove)
        }
    }

    /**
     * 获取歌名，用于打log
     * */
    private fun getSongName(fetchInfoList: Collection<FetchInfo>): String {
        val builder = StringBuilder("")
        try {
            fetchInfoList.forEach { info ->
                builder.append(info.fileName)
                builder.append(" , ")
            }
        } catch (e: Throwable) {
            try {
                builder.append("error (size: ")
                builder.append(fetchInfoList.size)
                builder.append(")")
            } catch (ignored: Throwable) {
            }

        }

        return builder.toString()
    }

    protected open fun getUinInternal(context: RuntimeContext): String =
        context.getManager(PlayerDataSourceService::class.java).getUin(context)

    /**
     * Rejects entries lacking a file name, wifi URL or flow URL. A rejected entry leaves the old
     * cache value in place. Accepted entries store the response time and expiration alongside the
     * uin.
     */
    private fun addToCache(entry: ResponseEntry, response: ProtocolResponse, uin: String): Boolean {
        val fileName = entry.fileName
        if (TextUtils.isEmpty(fileName)) {
            L.error(TAG, "[request] empty filename in response! mid: " + entry.mid)
            return false
        }
        if (TextUtils.isEmpty(entry.wifiUrl)) {
            L.error(
                TAG,
                "[request] empty wifi url in response! filename: " + entry.fileName
            )
            return false
        }
        if (TextUtils.isEmpty(entry.flowUrl)) {
            L.error(
                TAG,
                "[request] empty flow url in response! filename: " + entry.fileName
            )
            return false
        }
        val item = CacheEntry(uin, fileName!!, entry, response.responseTime, response.expiration)
        L.debug(TAG, "[request] add to cache: $item")
        cacheMap[fileName] = item
        return true
    }

    private fun sendStatistics(fetchState: Int) {
    }

    /**
     * Selection runs at call time under the fetching lock, but the network call waits for a
     * subscriber to the returned Completable. c counts songs examined, not songs chosen. Example:
     * 10 songs, offset 8, length 5 examines only indices 8 and 9.
     */
    override fun prefetch(
        prefetchSongs: List<StreamingSong>,
        offset: Int,
        length: Int,
        decrypt: Boolean
    ): Completable = run {
        val fetchInfoList = mutableListOf<FetchInfo>()
        synchronized(fetchingFileNameMap) {
            val end = prefetchSongs.size
            var c = 0
            var index = offset
            while (index < end && c < length) {
                ++c
                prefetchSongs[index].let { song ->
                    FetchInfo(song).let {
                        val cache = getFromCache(it)
                        if (cache != null) {
                            return@let
                        }
                        val fileName = it.fileName
                        if (TextUtils.isEmpty(fileName)) {
                            return@let
                        }
                        if (isFetchingLocked(fileName)) {
                            L.debug(TAG, "[prefetch] %s is under fetching. skip.", fileName)
                            return@let
                        }
                        fetchInfoList.add(it)
                    }
                }
                ++index
            }
        }

        return@run if (fetchInfoList.isEmpty()) {
            Completable.complete()
        } else {
            L.debug(TAG, "[prefetch] start request: $fetchInfoList")
            request(fetchInfoList, 0, decrypt).ignoreElement()
        }!!
    }


    companion object {
        private const val TAG = "SongUrlManager"

        private const val FETCH_RESULT_MISS = 3
        private const val FETCH_RESULT_CACHE_HIT = 1

        /**
         * Backslashes are normalised to slashes. The part after the last slash is kept, and the
         * part from the last '?' on is cut. Example: "a\b/song.m4a?k=v" gives "song.m4a"; text
         * with no slash is used whole.
         */
        private fun parseFileName(url: String): String? {
            val url = url.replace("\\", "/")
            if (TextUtils.isEmpty(url)) {
                return null
            }

            val startIndex = url.lastIndexOf("/") + 1
            return try {
                val name = url.substring(startIndex)
                val index = name.lastIndexOf("?")
                if (index == -1) name else name.substring(0, index)
            } catch (e: Throwable) {
                null
            }

        }
    }

    /**
     * The retry count lives in the instance, so request builds a new one per call. Each error
     * waits retryDelayMillis and re-subscribes until the count exceeds maxRetries. With (1, 500)
     * there is one retry after 500 ms, and the second error propagates.
     */
    private class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Int) :
        Function<Flowable<out Throwable>, Publisher<*>> {

        private var retryCount: Int = 0

        override fun apply(attempts: Flowable<out Throwable>): Publisher<*> {
            return attempts
                .flatMap(Function {
                        retryCount++
                    return@Function if (retryCount <= maxRetries) {
                        L.error(
                            "SongUrlManager",
                            "get error, it will try after $retryDelayMillis millisecond, retry count $retryCount"
                        )
                        // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed).
                        Flowable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    } else Flowable.error(it)
                })
        }
    }

    /**
     * fetchStartTime is taken at construction and drives the 120 s staleness check. For a joined
     * request, the initiator's FetchInfo is the one stored in fetchingFileNameMap.
     */
    class FetchInfo constructor(val song: StreamingSong) {
        val fetchStartTime = System.currentTimeMillis()
        val fileName = song.fileName
        override fun toString(): String {
            return "FetchInfo{" + "fetchStartTime=" + fetchStartTime + ", extraArgs=" + song + '}'
        }
    }

    /**
     * Uses LinkedHashMap's default insertion order, so reads do not refresh an entry and replacing
     * a key keeps its old position. Example: with maxSize 1000, putting a 1001st distinct key
     * evicts the earliest inserted one.
     */
    class FifoCache<K, V>(private val maxSize: Int) :
        LinkedHashMap<K, V>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > maxSize
    }

}
