/*
 * Predicate that returns true only for PlaybackException and its subclasses.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import dordara.wave.PlaybackException

internal object StreamErrorFilter : (Throwable) -> Boolean {
    override fun invoke(e: Throwable): Boolean {
        return e is PlaybackException
    }
}
