/*
 * Runtime exception that carries the loaded lifecycle classes, the lifecycle a manager requires
 * and the manager class, and joins all three into its message.
 */
package com.tencent.tme.platform.container.contracts

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

class LifecycleNotLoadedException(
    val loadedLifecycleList: List<Class<LifecycleEvent>>,
    val managerLifecycle: Class<out LifecycleEvent>,
    val managerClass: Class<out IManager>
) : RuntimeException(
    "loadedLifecycleList:" + loadedLifecycleList +
            ", managerLifecycle:" + managerLifecycle +
            ", managerClass:" + managerClass
)
