/*
 * Supplies ILifecycleAware instances by type. Managers come from the RuntimeContext, and every
 * other type is created by reflection and cached once per class in a concurrent map. peek only
 * looks up an existing instance, while load creates one on first request.
 */
package com.tencent.tme.platform.container.impl

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleLoader
import java.util.concurrent.ConcurrentHashMap

class ModularLifecycleLoader(private val modularContext: RuntimeContext) : LifecycleLoader {

    /**
     * Holds one instance per requested class; IManager types are never stored here.
     */
    private val lifecycleAwareInstanceMap = ConcurrentHashMap<Class<out ILifecycleAware>, ILifecycleAware>()

    override fun peek(clazz: Class<out ILifecycleAware>): ILifecycleAware? =
            when {
                IManager::class.java.isAssignableFrom(clazz) -> {
                    modularContext.peekManager(clazz as Class<IManager>)
                }
                ILifecycleAwareAndroid::class.java.isAssignableFrom(clazz) ->
                    lifecycleAwareInstanceMap.get(clazz)
                else -> lifecycleAwareInstanceMap.get(clazz)
            }


    override fun load(clazz: Class<out ILifecycleAware>): ILifecycleAware =
            when {
                IManager::class.java.isAssignableFrom(clazz) -> {
                    modularContext.getManager(clazz as Class<IManager>)
                }
                ILifecycleAwareAndroid::class.java.isAssignableFrom(clazz) -> {
                    lifecycleAwareInstanceMap.get(clazz) ?: run {
                        // Needs an accessible no-argument constructor, and onCreate receives the
                        // root context before the instance is cached.
                        val instance = clazz.newInstance() as ILifecycleAwareAndroid
                        instance.onCreate(modularContext.rootContext)
                        // If another thread stored an instance first, putIfAbsent returns that
                        // one, and this call returns it instead of the new object.
                        lifecycleAwareInstanceMap.putIfAbsent(clazz, instance) ?: instance
                    }
                }
                else -> {
                    lifecycleAwareInstanceMap.get(clazz) ?: run {
                        // Same lookup-then-create path as above, but without calling onCreate.
                        val instance = clazz.newInstance()
                        lifecycleAwareInstanceMap.putIfAbsent(clazz, instance) ?: instance
                    }
                }
            }
}
