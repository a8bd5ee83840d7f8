/*
 * Runs GsonConfigurator.init when the lifecycle framework constructs this class.
 */
package com.tencent.blackkey.common.utils

import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware

@LifecycleAware
class GsonInit @Throws(Exception::class) constructor() : ILifecycleAware {
    init {
        GsonConfigurator.init()
    }
}
