package com.tencent.tme.platform.lifecycle.contracts

/**
 * Creates the lifecycle-aware instances for the LifecycleLoadController.
 */
interface LifecycleLoader {
    /**
     * The instance already loaded, or null; never creates one.
     */
    fun peek(clazz: Class<out ILifecycleAware>): ILifecycleAware?

    fun load(clazz: Class<out ILifecycleAware>): ILifecycleAware
}
