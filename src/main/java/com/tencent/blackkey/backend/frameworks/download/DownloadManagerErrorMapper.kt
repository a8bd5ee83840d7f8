package com.tencent.blackkey.backend.frameworks.download

import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import java.io.IOException

/**
 * Codes of a transfer that failed with an error that is no DownloadException: code 200 (transfer
 * failed) with the detail 1 for a file error, 2 for a network error and -1 otherwise.
 */
internal object DownloadManagerErrorMapper {
    @JvmStatic
    fun mapException(e: Throwable, context: RuntimeContext): Pair<Int, Long> = when (e) {
        is NetworkError -> Pair(200, 2L)
        is IOException -> Pair(200, 1L)
        else -> Pair(200, -1L)
    }
}
