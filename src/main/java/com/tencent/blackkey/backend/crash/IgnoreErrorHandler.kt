/*
 * Error consumer that drops every Throwable it receives without logging it.
 */
package com.tencent.blackkey.backend.crash

import io.reactivex.functions.Consumer

internal object IgnoreErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
