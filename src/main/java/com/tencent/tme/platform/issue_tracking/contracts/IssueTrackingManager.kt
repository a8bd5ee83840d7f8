/*
 * Registers a push log handler with PushManager once permissions are granted, and removes it again
 * when the manager is destroyed.
 */
package com.tencent.tme.platform.issue_tracking.contracts

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent
import com.tencent.tme.platform.push.contracts.PushManager
import lib.platform.issue.push.handler.log.PushLogHandler

@LifecycleAware(
        event = PermissionGrantedEvent::class
)
class IssueTrackingManager : IManager {
    /**
     * Because the list is lazy, the same instance is passed to register in onCreate and to
     * unregister in onDestroy, so unregister gets exactly the handlers that were registered.
     */
    private val pushLogHandlerList by lazy { listOf(PushLogHandler()) }
    override fun onCreate(runtimeContext: RuntimeContext) {
        // Runs when PermissionGrantedEvent is published, as set by the annotation above.
        runtimeContext.getManager(PushManager::class.java).register(pushLogHandlerList)
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        runtimeContext.getManager(PushManager::class.java).unregister(pushLogHandlerList)
    }
}
