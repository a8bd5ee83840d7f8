/*
 * Each link supplies a lifecycle event and creates a Step from the runtime context; AppContainer
 * adds every link to its InitChain.
 */
package com.tencent.tme.platform.container.contracts

import com.tencent.blackkey.chain.Step
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

interface IInitChainLink {
    fun createStep(modularContext: RuntimeContext): Step
    val triggerLifecycleEvent: LifecycleEvent
}
