package com.tencent.blackkey.backend.service

import com.tencent.blackkey.component.logger.L
import h.b.l0.g_2

internal object ErrorLogger : g_2<Throwable> {
    /**
     * Failures of the task-removed check are only logged.
     */
    override fun accept(t: Throwable?) {
        L.error("TaskMonitorService", "[onTaskRemoved]", t)
    }
}
