package com.tencent.blackkey.backend.api.executors.network

import android.app.Activity
import com.tencent.blackkey.backend.network.FlowReminderManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.frameworks.media.CellularRestrictHandler
import io.reactivex.FlowableEmitter

/**
 * Asks through the flow reminder (the mobile-data dialog over the given activity) whether playback
 * may go on; the answer is the emitter's one value. Off a restricted network it goes on at once.
 */
class CellularRestrictAdapter : CellularRestrictHandler {
    override fun handle(activity: Activity?, error: Throwable, emitter: FlowableEmitter<Boolean>) {
        L.info(TAG, "[handle] ${error.message}")
        BaseContext.get().getManager(FlowReminderManager::class.java).handle(activity, "", {
            emitter.onNext(true)
            emitter.onComplete()
        }, {
            emitter.onNext(false)
            emitter.onComplete()
        })
    }

    private companion object {
        const val TAG = "CellularRestrictAdapter"
    }
}
