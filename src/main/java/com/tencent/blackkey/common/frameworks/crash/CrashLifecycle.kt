/*
 * Hooks crash reporting into the create stage of the lifecycle: it gets the framework runtime from
 * the Android context and runs the crash handler's initialization with it.
 */
package com.tencent.blackkey.common.frameworks.crash

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage

@LifecycleAware(LifecycleStage::class)
class CrashLifecycle : ILifecycleAwareAndroid {
    override fun onCreate(context: Context) {
        with(FrameworkRuntime.from(context)) {
            CrashHandler.instance.initialize(this)
        }
    }
}
