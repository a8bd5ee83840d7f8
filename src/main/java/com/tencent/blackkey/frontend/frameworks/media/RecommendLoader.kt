package com.tencent.blackkey.frontend.frameworks.media

import com.tencent.blackkey.component.logger.L

import dordara.paradox.data.entity.PlayMediaInfo

/**
 * Reports play errors of the recommended media; the report goes to the log.
 */
object RecommendLoader {
    private const val TAG = "RecommendLoader"

    fun reportPlayError(info: PlayMediaInfo?, error: Throwable) {
        L.e(TAG, error, "[reportPlayError] media: $info")
    }
}
