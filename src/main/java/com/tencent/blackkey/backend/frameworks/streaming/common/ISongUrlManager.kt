/*
 * Declares the module contract for resolving song URLs, either one song at a time or for an offset
 * and size range of a list, and for invalidating a cached entry by its stream URL.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchResult
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import io.reactivex.Completable
import kotlin.jvm.Throws

@Import(defaultImpl = SongUrlManager::class)
interface ISongUrlManager : IManager {
    @Throws(SongUrlException::class)
    fun fetch(songInfo: StreamingSong, options: FetchOptions = FetchOptions(), fromDownload: Boolean): FetchResult

    /**
     * Unlike ekeyPrefetch, completion or failure for the range is reported through the returned
     * Completable.
     */
    fun prefetch(songInfoList: List<StreamingSong>, offset: Int, size: Int, fromDownload: Boolean): Completable

    /**
     * 调用此方法来毁掉已有的缓存
     */
    fun invalidateCache(streamUrl: String?)
}
