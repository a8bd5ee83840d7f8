package com.tencent.blackkey.backend.frameworks.media

import h.b.l0.g_2

/**
 * Drops every Throwable, so subscriptions using it never surface stream errors.
 */
internal object IgnoreErrorConsumer : g_2<Throwable>
{
    override fun accept(t: Throwable)
    {
    }
}
