/*
 * Success consumer that ignores the mapped value; only the error path logs.
 */
package com.tencent.blackkey.backend.service

import io.reactivex.functions.Consumer

internal object UnitConsumer : Consumer<Unit?> {
    override fun accept(t: Unit?) {
    }
}
