/*
 * RxJava error consumer that silently discards every Throwable it receives.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
