/*
 * Checks whether the network may be used and records each allowed use. ensureNoRestrict throws
 * NetworkRestrictedException when the FlowReminderManager from BaseContext reports shouldRestrict.
 * Otherwise it publishes an Event to that manager's eventSource. setRestrict and clearRestrict
 * turn the same manager's switch on and off, so all restriction state lives in
 * FlowReminderManager, fetched anew on every call.
 */
package com.tencent.blackkey.backend.api.executors.network

import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.apn.restrict.exception.NetworkRestrictedException
import com.tencent.blackkey.backend.network.FlowReminderManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

class MOONetworkRestrict : INetworkRestrict {
    override fun onCreate(context: RuntimeContext) {
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun ensureNoRestrict(type: RestrictType): Unit {
        // Availability is read once, before any check, and that same value is the one carried in
        // the published event.
        val isNetworkAvailable = ApnManager.isNetworkAvailable()
        if (type === RestrictType.MediaPlay) {
            if (!isNetworkAvailable) {
                L.warn("", "[ensureNoRestrict] meets NoNetworkException")
                // only logged, nothing is thrown here
            }
        }
        if (BaseContext.getInstance().getManager<FlowReminderManager>(FlowReminderManager::class.java).shouldRestrict()) {
            L.warn("", "[ensureNoRestrict] meets NetworkRestrictedException")
            throw NetworkRestrictedException("")
        }
        // Reached only when no restriction applies, so a restricted call publishes nothing. The
        // type is sent by ordinal, which ties consumers to the declaration order of RestrictType.
        BaseContext.getInstance()
            .getManager<FlowReminderManager>(FlowReminderManager::class.java).eventSource.onNext(
            FlowReminderManager.Event(
                type.ordinal,
                isNetworkAvailable
            )
        )
    }

    override fun setRestrict(type: RestrictType, duration: Long) {
        L.info("MOONetworkRestrict", "[setRestrict] howLong: $duration")
        // Only a zero duration turns the switch on. Any other duration changes nothing beyond the
        // log line, and the type is not used.
        if (duration == 0L) {
            BaseContext.getInstance()
                .getManager<FlowReminderManager>(FlowReminderManager::class.java).switch = true
        }
    }

    override fun clearRestrict(type: RestrictType) {
        L.warn("MOONetworkRestrict", "[clearRestrict]")
        BaseContext.getInstance()
            .getManager<FlowReminderManager>(FlowReminderManager::class.java).switch = false
    }

    override fun onDestroy(context: RuntimeContext) {
    }
}
