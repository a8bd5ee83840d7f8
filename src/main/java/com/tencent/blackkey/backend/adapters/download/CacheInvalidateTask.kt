/*
 * Clears the song URL manager's cached entry for a download request's URI; it is an Rx Action so
 * it can run inside a Completable.
 */
package com.tencent.blackkey.backend.adapters.download

import com.tencent.blackkey.backend.frameworks.download.DownloadRequest
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

internal class CacheInvalidateTask(private val context: RuntimeContext, private val request: DownloadRequest) : io.reactivex.functions.Action {
    override fun run() {
        context.getManager(ISongUrlManager::class.java).invalidateCache(request.uri.toString())
    }
}
