/*
 * Swallows errors from the content-changed subscription, so RxJava never reports them as
 * unhandled.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.radio

import io.reactivex.functions.Consumer

@Suppress("UNCHECKED_CAST")
internal object ContentErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // DO NOTHING
    }

}
