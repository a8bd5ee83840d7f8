/*
 * Logs any error from the task-removed playback check under the service's log tag.
 */
package com.tencent.blackkey.backend.service

import com.tencent.blackkey.component.logger.L
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        L.error("TaskMonitorService", "[onTaskRemoved]", t)
    }
}
