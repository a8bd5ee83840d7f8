/*
 * Removes TopActivityHolder from the lifecycle registry; DeepLinkManager.onDestroy posts it,
 * undoing RegisterLauncherAction.
 */
package com.tencent.blackkey.backend.deeplink

import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry

internal object UnregisterLauncherAction : () -> Unit {
    override fun invoke() {
        ActivityLifecycleRegistry.unregister(TopActivityHolder)
    }
}
