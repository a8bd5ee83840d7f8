package com.tencent.tme.platform.push.contracts

import h.b.l0.g_2

internal object IgnoreNotificationError : g_2<Throwable> {
    /**
     * Any Throwable is dropped here; nothing is logged or rethrown.
     */
    override fun accept(t: Throwable) {
        // do nothing
    }
}
