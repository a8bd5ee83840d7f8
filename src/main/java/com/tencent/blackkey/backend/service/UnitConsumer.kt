package com.tencent.blackkey.backend.service

import h.b.l0.g_2

internal object UnitConsumer : g_2<Unit?> {
    /**
     * The check's result carries nothing, so it is ignored.
     */
    override fun accept(t: Unit?) {
    }
}
