/*
 * Rx error consumer that silently discards every Throwable passed to it.
 */
package com.tencent.blackkey.backend.frameworks.media

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable>
{
    override fun accept(t: Throwable)
    {
    }
}
