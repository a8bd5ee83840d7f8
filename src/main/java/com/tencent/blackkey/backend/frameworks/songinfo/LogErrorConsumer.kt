/*
 * Logs a Throwable at error level under the repository tag, for the sync stream's error paths.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.component.logger.L
import io.reactivex.functions.Consumer

internal object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.error(SongInfoRepository.TAG, "[onCreate] ", t)
    }
}
