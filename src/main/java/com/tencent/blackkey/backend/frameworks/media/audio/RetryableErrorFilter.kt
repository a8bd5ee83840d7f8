/*
 * Predicate that marks errors as retryable: any PlayerException, or a MediaNetworkException whose
 * response code is 404 or 403. Everything else returns false, including other network codes such
 * as 500.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import com.tencent.blackkey.media.player.error.MediaNetworkException
import com.tencent.blackkey.media.player.error.PlayerException

internal object RetryableErrorFilter : (Throwable) -> Boolean {
    override fun invoke(e: Throwable): Boolean {
        return if (e is PlayerException) {
            true
        } else if (e is MediaNetworkException) {
            if (e.responseCode() == 404 || e.responseCode() == 403) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }
}
