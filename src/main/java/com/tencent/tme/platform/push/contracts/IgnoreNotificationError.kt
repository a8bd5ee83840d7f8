/*
 * RxJava error consumer that drops any Throwable without logging or rethrowing.
 */
package com.tencent.tme.platform.push.contracts

import io.reactivex.functions.Consumer

internal object IgnoreNotificationError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // do nothing
    }
}
