/*
 * Declares the module contract for fetching encrypted song URLs, either one song at a time or for
 * a range of a list, and for dropping a cached entry by its stream URL.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import songurl.encrypted.cache.model.EncryptedSongUrlResult

/**
 * Names EncryptedSongUrlManager as the default implementation for the module framework.
 */
@Import(defaultImpl = EncryptedSongUrlManager::class)
interface IEncryptSongUrlManager : IManager {
    /**
     * The result type is nullable, so callers must handle a missing result.
     */
    fun ekeyFetch(songInfo: StreamingSong, index: Int, options: FetchOptions = FetchOptions(), fromDownload: Boolean = false): EncryptedSongUrlResult?
    fun ekeyPrefetch(songInfoList: List<StreamingSong>, offset: Int, size: Int, fromdDownload: Boolean)
    /**
     * 调用此方法来毁掉已有的缓存
     */
    fun invalidateCache(streamUrl: String?)
}
