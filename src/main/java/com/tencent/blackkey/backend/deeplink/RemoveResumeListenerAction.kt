/*
 * Unregisters the given lifecycle listener when run; DeepLinkManager posts it to drop the one-shot
 * resume listener after draining its queue.
 */
package com.tencent.blackkey.backend.deeplink

import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleListener
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry

internal class RemoveResumeListenerAction(
    private val listener: ActivityLifecycleListener
) : () -> Unit {
    override fun invoke() {
        ActivityLifecycleRegistry.unregister(listener)
    }
}
