package com.tencent.tme.platform.lifecycle.contracts

import com.tencent.blackkey.common.utils.CallbackRegistry

/**
 * Publishes lifecycle events to its observers, in registration order, on the calling thread.
 */
class LifecycleDispatcher(private val observers: CallbackRegistry<ILifecycleAware>) {

    fun observers(): CallbackRegistry<ILifecycleAware> = observers

    fun dispatch(event: LifecycleEvent) {
        observers.dispatch { it.onLifeCycle(event) }
    }
}
