/*
 * Lifecycle listener whose event callback does nothing unless overridden.
 */
package com.tencent.tme.platform.lifecycle.contracts

interface ILifecycleAware {

    fun onLifeCycle(event: LifecycleEvent) = Unit
}
