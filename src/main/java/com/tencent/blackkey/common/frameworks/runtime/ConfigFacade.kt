package com.tencent.blackkey.common.frameworks.runtime

/**
 * Creates configs: the class the mapping binds to the asked type, else the caller's factory.
 */
class ConfigFacade(private val initializer: ConfigMappingInitializer) {

    private val mapping: Map<Class<out Any>, Class<out Any>> by lazy {
        HashMap<Class<out Any>, Class<out Any>>().also { initializer.initiateMapping(it) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> createConfig(clazz: Class<T>, function: (() -> T)?): T? =
            mapping[clazz as Class<out Any>]?.newInstance() as T? ?: function?.invoke()
}
