/*
 * Waits 500ms, then tracks the manager's start-up push data as an ACTION_ON_FOREGROUND event if
 * that data is still set. getAndClearPushData clears the data and cancels this job.
 */
package com.tencent.blackkey.backend.deeplink

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.core.report.event.TrackEvent

import kotlinx.coroutines.delay

internal class PushDataTimeoutTask(
    private val manager: DeepLinkManager
) {
    suspend fun run() {
        delay(500)
        val pushData = manager.startUpPushData
        if (pushData != null) {
            L.info(DeepLinkManager.TAG, "[handle] pushData has not been handle after 500ms, postForegroundEvent")
            DoubanFMContext.get().tracker.track(TrackEvent("ACTION_ON_FOREGROUND", pushData),
                    true,
                    true
            )
        }
    }
}
