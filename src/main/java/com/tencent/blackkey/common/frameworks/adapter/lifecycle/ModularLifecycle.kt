/*
 * Runs at the create stage of the lifecycle to pass the package name to the action keys and to
 * make the framework runtime build its tracker early.
 */
package com.tencent.blackkey.common.frameworks.adapter.lifecycle

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.core.action.keys.ActionKeys
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage

@LifecycleAware(LifecycleStage::class)
class ModularLifecycle : ILifecycleAwareAndroid {

    override fun onCreate(context: Context) {
        ActionKeys.setPackageName(context.packageName)

        with(FrameworkRuntime.from(context)) {
            // The property is read only so that it gets initialised; the value itself is
            // discarded.
            tracker  // just init...
        }
    }
}
