/*
 * Registers TopActivityHolder with the lifecycle registry; DeepLinkManager.onCreate posts it
 * through AsyncRunner.
 */
package com.tencent.blackkey.backend.deeplink

import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry

internal object RegisterLauncherAction : () -> Unit {
    override fun invoke() {
        ActivityLifecycleRegistry.register(TopActivityHolder)
    }
}
