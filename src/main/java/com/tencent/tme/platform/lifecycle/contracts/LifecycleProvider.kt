package com.tencent.tme.platform.lifecycle.contracts

import app.core.lifecycle.graph.dag.impl.DependencyGraph

/**
 * What the app declares to the container (the app's Hologram class): its lifecycle-aware classes,
 * the kinds of events it knows and the load order between the classes.
 */
interface LifecycleProvider {
    fun allLifecycleAware(): List<Class<out ILifecycleAware>>

    fun allLifecycleEvents(): List<Class<out LifecycleEvent>>

    fun createDag(): DependencyGraph
}

typealias ILifecycleProvider = LifecycleProvider
