package com.tencent.blackkey.backend.frameworks.media.audio.radio

import h.b.l0.g_2

/**
 * Errors from the content stream are ignored and not logged.
 */
@Suppress("UNCHECKED_CAST")
internal object ContentErrorHandler : g_2<Throwable> {
    override fun accept(t: Throwable) {
        // DO NOTHING
    }

}
