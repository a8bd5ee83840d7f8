/*
 * Lifecycle hook that initialises DialogCreators with the context at the create stage, so later
 * dialog creation has it ready.
 */
package com.tencent.tme.platform.ui_delegation.contracts

import android.content.Context

import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage

@LifecycleAware(LifecycleStage::class)
class UiInit : ILifecycleAwareAndroid {

    /**
     * Only delegates to the interface default.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onCreate(context: Context) {
        DialogCreators.Companion.init(context)
    }
}
