/*
 * Resolves streaming songs to encrypted play URLs through a remote protocol and caches each result
 * by file name, together with the user id that made the request. ekeyFetch checks the cache first.
 * It then registers a CountDownLatch for the file and either sends a request or waits for one
 * already in flight. request marks files as fetching, stores the entries of the response and
 * counts down waiters' latches; its doFinally releases the remaining latches and in-flight marks
 * however the call ends. ekeyPrefetch and fetch batch uncached songs into one request. Three
 * monitors guard shared state: cacheAndUserLock for the cache and user check, fetchingFileNameMap
 * for in-flight marks, and fetchWaitLatches for waiters. onCreate must run before any fetch
 * because context and errorTracker are lateinit.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common

import android.annotation.SuppressLint
import android.text.TextUtils
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerDataSourceService
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions
import com.tencent.blackkey.backend.frameworks.streaming.audio.quality.BitRateSelector
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.jce.vkey.EVkeyValidateReq
import com.tencent.jce.vkey.EVkeyValidateRsp
import com.tencent.jce.vkey.MidUrlInfo
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import songurl.encrypted.cache.model.EncryptedSongUrlResult
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 *
 * 获取真实地址
 */
@Implementation
class EncryptedSongUrlManager : IEncryptSongUrlManager {

    /**
     * Guards cacheMap and the user-id comparison so that the user check and the cache write happen
     * as one step; getAuthUser takes it again inside doOnNext, which works because JVM monitors
     * are reentrant.
     */
    private val cacheAndUserLock = Object()
    private val protocol: EncryptedSongProtocol = DefaultProtocol()
    private val cacheMap: MutableMap<String, EncryptedSongUrlResult> = SongUrlManager.FifoCache(1000)
    /**
     * In-flight marks map a file name to the FetchInfo whose fetchStartTime dates the request;
     * they are read and written only under this map's own monitor.
     */
    private val fetchingFileNameMap = HashMap<String, FetchInfo>()

    private var authUser: String? = null

    /**
     * Lists every caller currently waiting on a file name; the lists are edited only inside
     * synchronized(fetchWaitLatches), because the concurrent map alone would not make edits of a
     * list atomic.
     */
    private val fetchWaitLatches = ConcurrentHashMap<String, MutableList<CountDownLatch>>()

    private lateinit var context: RuntimeContext
    private lateinit var errorTracker: DefaultErrorTracker

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        errorTracker = DefaultErrorTracker()
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    private fun addLatch(fileName: String): CountDownLatch {
        L.info(TAG, "[addLatch] $fileName")

        // A count of one means a single countDown releases this waiter.
        val latch = CountDownLatch(1)

        synchronized(fetchWaitLatches) {
            val latchList = fetchWaitLatches[fileName] ?: mutableListOf()
            latchList.add(latch)
            fetchWaitLatches[fileName] = latchList
        }
        return latch
    }

    private fun addToCache(respJce: EVkeyValidateRsp, uin: String) {
        L.info(TAG, "[request] got response. adding to cache. size: ${respJce.midurlinfo.size}, uin: ${uin}, msg: ${respJce.msg}")
        respJce.midurlinfo.forEach {
            addToCache(it, respJce, uin)
            // The latch is cleared for every returned item, even one that addToCache rejected, so
            // a waiter wakes, re-reads the cache and reports a miss instead of sleeping until its
            // timeout.
            clearLatch(it.filename)
        }
        L.info(TAG, "[request] done adding to cache.")
    }

    private fun clearLatch(fileName: String) {
        L.info(TAG, "[clearLatch] $fileName")

        // The list is removed under the lock but counted down outside it.
        val latches = synchronized(fetchWaitLatches) { fetchWaitLatches.remove(fileName) }
        latches.orEmpty().forEach { it.countDown() }
    }

    /**
     * Returns false and caches nothing unless filename, wifiurl and flowurl are all non-empty;
     * expiration comes from the response as a whole, so all items of one response share it.
     */
    private fun addToCache(item: MidUrlInfo, respJce: EVkeyValidateRsp, uin: String): Boolean {
        val filename = item.filename

        if (TextUtils.isEmpty(filename)) {
            L.error(TAG, "[request] empty filename in response! mid: ${item.songmid}")
            return false
        }

        if (TextUtils.isEmpty(item.wifiurl)) {
            L.error(TAG, "[request] empty wifi url in response! filename: ${item.filename}")
            return false
        }

        if (TextUtils.isEmpty(item.flowurl)) {
            L.error(TAG, "[request] empty flow url in response! filename: ${item.filename}")
            return false
        }

        val expiration = respJce.expiration

        val encryptedSongUrlResult = EncryptedSongUrlResult(
                uin = uin,
                fileName = filename,
                result = item,
                expiration = expiration)

        L.info(TAG, "[request] add to cache: $encryptedSongUrlResult")

        // Replaces any earlier entry for the same file name.
        cacheMap[filename] = encryptedSongUrlResult
        return true
    }

    private fun getFileName(playUrl: String): String? {
        val songUrl = playUrl.replace("\\", "/")

        if (TextUtils.isEmpty(songUrl)) {
            return null
        }

        val fileName = songUrl.substring(songUrl.lastIndexOf("/") + 1)

        var finalFileName: String?

        try {
            val queryStartIndex = fileName.lastIndexOf("?")
            if (queryStartIndex != -1) {
                finalFileName = fileName.substring(0, queryStartIndex)
            } else {
                finalFileName = fileName
            }
        } catch (e: Throwable) {
            finalFileName = null
        }

        return finalFileName
    }

    private fun fetchInfoList2ValidteReq(encryptedFetchInfoList: List<FetchInfo>,
                                         argUin: String,
                                         argDownloadFrom: Int = 0,
                                         argCtx: Int = 1): EVkeyValidateReq {

        // The request carries three index-aligned arrays with one slot per FetchInfo in list
        // order; a null mid is sent as an empty string so the positions stay aligned.
        val eVkeyValidateReq = EVkeyValidateReq()

        eVkeyValidateReq.uin = argUin

        eVkeyValidateReq.guid = context.getManager(DeviceInfoManager::class.java).openUdid

        eVkeyValidateReq.ctx = argCtx
        eVkeyValidateReq.downloadfrom = argDownloadFrom

        val songMidArr = arrayListOf<String>()
        val songTypeArr = arrayListOf<Int>()
        val fileNameArr = arrayListOf<String>()

        encryptedFetchInfoList.forEach {
            songMidArr.add(it.songInfo.mid() ?: "")
            songTypeArr.add(it.songInfo.type().value)
            fileNameArr.add(it.fileName)
        }

        eVkeyValidateReq.songmid = songMidArr.toTypedArray()
        eVkeyValidateReq.songtype = songTypeArr.toIntArray()
        eVkeyValidateReq.filename = fileNameArr.toTypedArray()

        return eVkeyValidateReq
    }

    override fun invalidateCache(streamUrl: String?) {
        if (TextUtils.isEmpty(streamUrl)) {
            return
        }

        synchronized(cacheAndUserLock) {
            val fileName = getFileName(streamUrl!!)
            // A URL with no derivable file name returns here and leaves the cache untouched.
            val remove = cacheMap.remove(fileName ?: return)
            L.info(TAG, "[invalidateCache] cache removed: $remove")
        }
    }

    private fun getAuthUser(): String? {
        return synchronized(cacheAndUserLock) {
            context.getManager(PlayerDataSourceService::class.java).getUin(context)
        }
    }

    /**
     * The caller must hold the fetchingFileNameMap monitor. A mark counts only while it is at most
     * FETCHING_LOCK_TIME old; a mark started 130000 ms ago returns false, so a new request may go
     * out.
     */
    private fun isFetchingLocked(filename: String): Boolean {
        val fetchInfo = fetchingFileNameMap[filename]
        return (fetchInfo != null) && (System.currentTimeMillis() - fetchInfo.fetchStartTime <= FETCHING_LOCK_TIME)
    }

    /**
     * The user id, the tracking record and the in-flight marks are taken when request is called;
     * the network call itself happens only when the returned Observable is subscribed.
     */
    private fun request(fetchInfoList: Collection<FetchInfo>, downloadFrom: Int = 0, isDownload: Boolean = false): Observable<EVkeyValidateRsp> {
        val uin = getAuthUser()

        // The record may be null, and every later errorTracker call that uses it is skipped then.
        val trackingRecord = errorTracker.track(fetchInfoList.map { it.fileName }, downloadFrom, uin.orEmpty())

        L.info(TAG, "[request] enter. fetchInfoList: ${getSongName(fetchInfoList)}")

        if (fetchInfoList.isEmpty()) {
            L.info(TAG, "[request] empty request. return empty.")
            return Observable.empty()
        }

        // Marks each non-empty file name before the request goes out, so concurrent ekeyFetch and
        // ekeyPrefetch calls see it through isFetchingLocked and do not send duplicates.
        synchronized(fetchingFileNameMap) {
            fetchInfoList.forEach {
                val fileName = it.fileName
                if (!TextUtils.isEmpty(fileName)) {
                    fetchingFileNameMap[fileName] = it
                }
            }
        }

        // RetryFunction(1, 500) resubscribes once, 500 ms after the first error; a second error
        // passes through, so there are at most two attempts.
        return getRequestProtocol(
                fetchInfoList2ValidteReq(
                        ArrayList(fetchInfoList),
                        uin.orEmpty(),
                        downloadFrom), isDownload).retryWhen(RetryFunction(1, 500))
                .doOnNext(Consumer {
                    L.info(TAG, "request is download $isDownload resp received")
                    synchronized(cacheAndUserLock) {
                        val newUin = getAuthUser().orEmpty()
                        // If the logged-in user changed while the request was in flight, this
                        // throw turns the response into an error: nothing is cached, and the
                        // doOnError below reports a failure.
                        if (uin.orEmpty() != newUin) {
                            throw RuntimeException("uin not match! abandon this response! currentUin: ${uin.orEmpty()}, now: $newUin")
                        }


                        trackingRecord?.let { record -> errorTracker.onResponse(record, DefaultErrorTracker.ResponseResult(it)) }

                        addToCache(it, uin.orEmpty())
                    }
                }).doOnError(Consumer {
                    trackingRecord?.let { record ->
                        L.exception(TAG, "[request] failed! pack: $record", it)
                        if (it is CgiResponse) {
                            L.warn(TAG, "response code is ${it.code}")
                        }
                        errorTracker.onFailure(record, it)
                    }
                }).doFinally(Action {
                    L.info(TAG, "[request] clearAwaiting")

                    // Runs on completion, error or disposal. It wakes every waiter for these
                    // files, including files missing from the response, and drops the in-flight
                    // marks so later calls can request again.
                    fetchInfoList.map { it.fileName }.apply {
                        forEach {
                            clearLatch(it)
                        }
                        synchronized(fetchingFileNameMap) {
                            forEach {
                                fetchingFileNameMap.remove(it)
                            }
                        }
                    }
                })
    }

    /**
     * 同步请求
     * @param songInfo 歌曲
     * @param fetchType 音质
     */
    override fun ekeyFetch(songInfo: StreamingSong, fetchType: Int, options: FetchOptions, isDownload: Boolean): EncryptedSongUrlResult? {
        val songName = songInfo.mid()
        L.info(TAG, "[fetch] enter. song: $songName")
        val startTime = System.currentTimeMillis()

        // The file name is taken from song.fileName() through the secondary FetchInfo constructor.
        val fetchInfo = FetchInfo(songInfo, fetchType)

        val fileName = fetchInfo.fileName

        if (TextUtils.isEmpty(fileName)) {
            L.warn(TAG, "[fetch] can't get fileName. return null!")
            return null
        }

        // 拿本地
        getFromCache(fetchInfo)?.let {
            L.info(TAG, "[fetch] hit cache. song: %s, cache: %s", songName, it)
            return it
        }

        // 本地没有。得拿网络, 拿网络前先把 await 插入
        val addLatch = addLatch(fileName)

        // 加锁
        val existOutDate = synchronized(fetchingFileNameMap) { isFetchingLocked(fileName) }

        // 如果加锁前已经有请求在进行中那么就不请求，直接等待
        if (!existOutDate) {
            // This thread sends the request and blocks until it ends, with errors swallowed; the
            // request's own handlers count this caller's latch down, so the await below normally
            // does not run to its full timeout.
            request(listOf(fetchInfo), options.downloadFrom(), isDownload).onErrorResumeNext(Observable.empty()).blockingSubscribe()
        } else {
            L.info(TAG, "[fetch] under fetching already. do not request.")
        }

        try {
            L.info(TAG, "[fetch] awaiting... filename: %s, song: %s", fileName, songName)
            // Waits at most options.timeout() in options.timeUnit(); on a timeout or an
            // interruption, control still goes on to re-read the cache.
            addLatch.await(options.timeout(), options.timeUnit())
        } catch (e: InterruptedException) {
            L.exception(TAG, "[fetch] interrupted!", e)
        } finally {
            // Removes only this caller's latch; other callers for this file keep waiting.
            synchronized(fetchWaitLatches) {
                fetchWaitLatches[fileName]?.let {
                    it.remove(addLatch)
                    if (it.isEmpty()) fetchWaitLatches.remove(fileName)
                }
            }
        }

        // Null here means the request failed, the response left this file out or was rejected, the
        // user changed, or the wait timed out.
        val build = getFromCache(fetchInfo)
        errorTracker.markResult(fileName, build != null)

        if (build == null) {
            L.warn(TAG, "[fetch] still no result! song: $songName")
        } else {
            L.info(TAG, "[fetch] got result! song: $songName, time: ${System.currentTimeMillis() - startTime}")
        }

        return build
    }

    /**
     * 批量预拉取
     * {@param songInfoList} 拉取的歌曲列表
     * {@param offset} 拉取起点距离列表头部的偏移
     * {@param size} 拉取数量
     * {@param fromdDownload} 是否从下载页拉取
     */
    override fun ekeyPrefetch(songInfoList: List<StreamingSong>, offset: Int, size: Int, fromdDownload: Boolean) {
        val fetchInfoList = mutableListOf<FetchInfo>()

        // The whole scan runs under fetchingFileNameMap so its isFetchingLocked checks share one
        // view; the request is sent only after the lock is released.
        synchronized(fetchingFileNameMap) {

            ApnManager.isWifiNetWork()
            val listSize = songInfoList.size
            var fetchCount = 0
            // At most size songs are examined from offset on, and cached or skipped songs count
            // too; with offset 2 and size 3 on ten songs, only indices 2, 3 and 4 are checked, and
            // an offset past the end checks none.
            for (i in offset until listSize) {
                if (fetchCount >= size) {
                    break
                }

                fetchCount++

                val song = songInfoList[i]

                val fetchType = BitRateSelector.select(song)

                val fetchInfo = FetchInfo(song, fetchType)

                // On a cache hit, let yields Unit, which is non-null, so the elvis branch runs
                // only on a miss.
                getFromCache(fetchInfo)?.let {
                    return@let
                } ?: let {
                    val errorCode = getErrorCode(song, fetchType, 0)
                    // Only songs whose tracked error code, read with a default of 0, is one of
                    // these four values join the batch.
                    if (errorCode == 0 || errorCode == -12 || errorCode == -15 || errorCode == 30) {
                        val fileName = fetchInfo.fileName
                        if (!TextUtils.isEmpty(fileName)) {
                            // no result
                            if (isFetchingLocked(fileName)) {
                                L.info(TAG, "[prefetch] %s is under fetching. skip.", fileName)
                            } else {
                                fetchInfoList.add(fetchInfo)
                            }
                        }
                    }
                }

            }
        }

        if (fetchInfoList.isEmpty()) {
            return
        }

        // All collected songs go out in one request that blocks the caller until it ends; failures
        // are swallowed.
        request(fetchInfoList, 0, false).onErrorResumeNext(Observable.empty()).blockingSubscribe()
    }

    /**
     * Results are keyed by songInfo.key(), not by file name; songs with an empty file name never
     * appear in the map.
     */
    @SuppressLint("UseSparseArrays")
    fun fetch(fetchInfoList: List<FetchInfo>, downloadFrom: Int): Observable<HashMap<String, EncryptedSongUrlResult?>> {
        // 拿本地
        val map = HashMap<String, EncryptedSongUrlResult?>()

        val needFectList = mutableListOf<FetchInfo>()

        fetchInfoList.forEach { fetchInfo ->
            val fileName = fetchInfo.fileName
            if (TextUtils.isEmpty(fileName)) {
                L.warn(TAG, "[fetch] can't get fileName. return null!")
                return@forEach
            }

            val item = getFromCache(fetchInfo)
            item?.let {
                map[fetchInfo.songInfo.key()] = it
            } ?: let {
                needFectList.add(fetchInfo)
            }
        }

        // If every song was a cache hit, no request is made and the map is emitted at once.
        return if (needFectList.isEmpty()) {
            Observable.just(map)
        } else {
            // After the response, each song that was missing is looked up in the cache again and
            // added to the same map; on error the map is emitted with whatever it already holds.
            request(needFectList, downloadFrom, false).map(Function {
                needFectList.forEach { fetchInfo ->
                    val item = getFromCache(fetchInfo)
                    item?.let {
                        map[fetchInfo.songInfo.key()] = it
                    }
                }

                map
            }).onErrorResumeNext(Observable.just(map))
        }
    }

    protected fun getProtocol(): EncryptedSongProtocol {
        return protocol
    }

    fun getErrorCode(song: StreamingSong, fetchType: Int, errCode: Int): Int {
        // A FetchInfo is built here only to derive the file name; errCode is passed to the tracker
        // with it.
        return errorTracker.getErrorCode(FetchInfo(song, fetchType).fileName, errCode)
    }

    fun getFromCache(fetchInfo: FetchInfo): EncryptedSongUrlResult? {
        // The read happens under cacheAndUserLock; an entry that fails isValid() is returned as a
        // miss but is not removed here.
        val ret = synchronized(cacheAndUserLock) { cacheMap[fetchInfo.fileName] }
        return if (ret != null && ret.isValid()) ret else null
    }

    class FetchInfo(val songInfo: StreamingSong, val fileName: String) {
        /**
         * The time is fixed when the object is built, so the in-flight mark is dated from
         * construction, not from the moment the request is sent.
         */
        val fetchStartTime = System.currentTimeMillis()

        constructor(song: StreamingSong, bitRate: Int) : this(song, song.fileName())

        override fun toString(): String {
            return "FetchInfo{" +
                    "fetchStartTime=" + fetchStartTime +
                    ", fileName=" + fileName +
                    '}'
        }
    }

    private fun getSongName(collection: Collection<FetchInfo>): String {
        // The file names are joined with " , ", which leaves a trailing separator.
        val songList = StringBuilder("")
        try {
            collection.forEach {
                songList.append(it.fileName)
                songList.append(" , ")
            }
        } catch (t: Throwable) {
            try {
                songList.append("error (size: ${collection.size})")
            } catch (e: Throwable) {
            }
        }
        return songList.toString()
    }

    private fun getRequestProtocol(req: EVkeyValidateReq, isDownload: Boolean): Observable<EVkeyValidateRsp> {
        // isDownload selects the download-URL call instead of the play vkey call; both use the
        // same protocol instance.
        if (isDownload) {
            return getProtocol().getEDownUrl(req).toObservable()
        }
        return getProtocol().getEVkey(req).toObservable()
    }

    private class RetryFunction(private val maxRetries: Int, private val retryDelayMillis: Int) : Function<Observable<out Throwable>, Observable<*>> {
        /**
         * The counter belongs to the instance, and request creates a new RetryFunction on each
         * call.
         */
        private var attemptCount: Int = 0

        override fun apply(attempts: Observable<out Throwable>): Observable<*> {
            // Each upstream error becomes a timer, and the timer triggers a resubscription while
            // attemptCount <= maxRetries; after that the error is re-emitted and the chain fails.
            return attempts.flatMap(Function { throwable ->
                attemptCount++

                if (attemptCount <= maxRetries) {
                    L.error(TAG, "get error, it will try after $retryDelayMillis millisecond, retry count $attemptCount")
                    return@Function Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                } else {
                    return@Function Observable.error<Long>(throwable)
                }
            })
        }
    }

    companion object {
        private const val TAG = "EncryptedSongUrlManager"

        /**
         * 单独锁的时间
         */
        private val FETCHING_LOCK_TIME: Long = (1000 * 60 * 2).toLong()
    }
}
