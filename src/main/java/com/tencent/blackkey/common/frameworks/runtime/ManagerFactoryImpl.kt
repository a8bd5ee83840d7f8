/*
 * Resolves a manager class to an implementation and creates it through its no-argument
 * constructor, or finds a module connector for a manager hosted in another process. The mapping is
 * built once, on first use, and shared by later calls. The context argument reaches only
 * connectors, never the created manager.
 */
package com.tencent.blackkey.common.frameworks.runtime

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.moduler.None
import io.reactivex.Single
import java.lang.reflect.Modifier

/**
 * Creates managers: the class the mapping (the initializers, then the modules) binds to the asked
 * type, else its Import default, else the type itself when it can be instantiated.
 */
class ManagerFactoryImpl(
        private val initializer: ManagerMappingInitializer,
        private val modules: List<ModuleRegistrar>
) : RuntimeContext.ManagerFactory {

    private val mapping: Map<Class<out IManager>, Class<out IManager>> by lazy {
        HashMap<Class<out IManager>, Class<out IManager>>().also { map ->
            initializer.initiateMapping(map)
            // Modules register after the initializer, so a module's binding for the same class
            // replaces the initializer's.
            modules.forEach { it.registerManagers(map) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IManager> createManager(c: Class<T>, context: RuntimeContext): T? {
        // An abstract type that is unmapped and has no Import default falls through every step and
        // yields null.
        val impl = mapping[c]
                ?: c.getAnnotation(Import::class.java)?.defaultImpl?.java?.takeIf { it != None::class.java }
                ?: c.takeUnless { it.isInterface || Modifier.isAbstract(it.modifiers) }
                ?: return null
        return impl.newInstance() as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IManager> createRemoteManager(c: Class<T>, context: RuntimeContext): Single<T>? {
        // The first module, in list order, that gives a connector wins.
        val connector = modules.asSequence().mapNotNull { it.createConnector(c, context) }.firstOrNull()
                ?: return null
        return connector.createConnection().map { it as T }
    }
}
