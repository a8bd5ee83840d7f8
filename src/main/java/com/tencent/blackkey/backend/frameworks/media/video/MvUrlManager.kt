package com.tencent.blackkey.backend.frameworks.media.video

import android.net.Uri
import android.util.LruCache
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.player.video.url.MediaUrlInfo
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Single
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

class MvUrlManager : IManager {
    private val TAG = "MvUrlManager"

    private class UriId(private val mediaId: Long) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UriId) return false

            if (mediaId != other.mediaId) return false

            return true
        }

        /**
         * Same folding as Long.hashCode: mediaId 0x1_00000001 gives 0x1_00000000, which truncates
         * to 0.
         */
        override fun hashCode(): Int = (mediaId xor (mediaId ushr 32)).toInt()

        override fun toString(): String = "UriId(mediaId=$mediaId)"
    }

    /**
     * The cache entry is good for 30 minutes from when it is created, i.e. when it is put into the
     * cache.
     */
    private class UriCache(val uri: MediaUrlInfo) {

        /**
         * 30 * 60 * 1000 = 1,800,000 ms.
         */
        private val expireTime = System.currentTimeMillis() + 30 * 60 * 1000

        val isExpired: Boolean
            get() {
                return System.currentTimeMillis() >= expireTime
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UriCache) return false

            if (uri != other.uri) return false

            return true
        }

        override fun hashCode(): Int = uri.hashCode()

        override fun toString(): String = "UriCache(uri=$uri)"
    }

    private enum class FetchType {
        Play,
        Download
    }

    private lateinit var context: RuntimeContext
    /**
     * Links are stored without their query, so the same link with a different query still matches.
     */
    private val errorUriRecord = Collections.synchronizedSet(HashSet<Uri>())
    /**
     * Holds at most 100 media ids; the least recently used one is evicted past that.
     */
    private val uriCache: LruCache<UriId, UriCache> = LruCache(100)

    private fun fetch(request: MediaUrlRequest, fetchType: FetchType): Single<MediaUrlInfo> {
        return fetchUrl(request)
    }

    private fun fetchUrl(request: MediaUrlRequest): Single<MediaUrlInfo> {
        L.log(TAG, "[fetchUrl] fetching: $request")
        // Cache entries are keyed by media id only, so quality and format are resolved through
        // getCandidate.
        val key = UriId(request.mediaId)
        // 是否使用缓存
        val uriCache = uriCache.get(key)?.let {
            when {
                // An expired entry counts as a miss but stays cached until a remote fetch replaces
                // it.
                it.isExpired -> null
                else -> it
            }
        }
        // 从缓存中找到候选人
        val cachedCandidate = uriCache?.uri?.getCandidate(request.quality, request.format, true)

        if (cachedCandidate != null) {
            // 因为我们之前没有记录错误的链接是都包含 query，所以这里要对应地解析和去掉才能判断
            val list = ArrayList<Uri>()
            var current = cachedCandidate.currentUri()?.buildUpon()?.clearQuery()?.build()
            var usable = current != null
            // Moves past the links recorded as failed until one is not in the record or the
            // candidates run out.
            while (usable && errorUriRecord.contains(current)) {
                // 遍历所有链接，直到没有 candidate 为止。
                if (!cachedCandidate.moveToNext()) {
                    usable = false
                    // No more links, so the cache cannot serve this request and the remote fetch
                    // below runs.
                    break
                }
                current = cachedCandidate.currentUri()?.buildUpon()?.clearQuery()?.build()
                if (current == null) {
                    break
                }
                list.add(current)
            }
            L.log(TAG, "[fetchUrl] remove from error record: $list")
            errorUriRecord.removeAll(list)
            // Also false when moving on produced a null link, which falls through to the remote
            // fetch.
            if (usable && cachedCandidate.currentUri() != null) {
                L.log(TAG, "[fetchUrl] use cache: ${cachedCandidate.currentUri()}")
                // Returns the whole cached info, not only the chosen candidate.
                return Single.just(uriCache?.uri)
            }
        }
        L.log(TAG, "[fetchUrl] fetching remote...")
        return context.getConfig(MvUrlConfig::class.java)
                .fetchUrl(request)
                .doOnSuccess { this.uriCache.put(key, UriCache(it)) }
    }

    fun enqueueErrorUri(uri: Uri) {
        L.log(TAG, "enqueueErrorUri: $uri")
        // The query is dropped so this matches the query-less form compared in fetchUrl.
        val parse = uri.buildUpon().clearQuery().build()
        errorUriRecord.add(parse)
    }

    fun fetchDownloadUrl(request: MediaUrlRequest): Single<MediaUrlInfo> = fetch(request, FetchType.Download)

    fun fetchPlayUrl(request: MediaUrlRequest): Single<MediaUrlInfo> {
        return fetch(request, FetchType.Play)
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
    }
}
