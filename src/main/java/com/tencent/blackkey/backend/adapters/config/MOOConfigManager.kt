package com.tencent.blackkey.backend.adapters.config

import com.google.gson.JsonElement
import com.tencent.blackkey.backend.config.UniteConfigManager
import com.tencent.blackkey.common.frameworks.config.IConfigManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.functions.BiFunction
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's IConfigManager: each registered config is read from the unite config that
 * UniteConfigManager holds, by the factory it was registered with, every time it is asked for, so
 * it follows the config's updates.
 */
class MOOConfigManager : IConfigManager {

    private lateinit var context: RuntimeContext

    private val holders = ConcurrentHashMap<Pair<Class<*>, String>, BiFunction<JsonElement, *, *>>()

    override fun onCreate(runtime: RuntimeContext) {
        this.context = runtime
    }

    override fun onDestroy(runtime: RuntimeContext) {
        holders.clear()
    }

    override fun <T> getOrRegister(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>): T? {
        registerHolder(clazz, key, factory)
        return getConfig(clazz, key)
    }

    override fun <T> registerHolder(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>) {
        holders.putIfAbsent(clazz to key, factory)
    }

    override fun <T> unregisterHolder(clazz: Class<T>, key: String) {
        holders.remove(clazz to key)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getConfig(config: Class<T>, key: String): T? {
        val factory = holders[config to key] as? BiFunction<JsonElement, Class<T>, T> ?: return null
        val json = context.getManager(UniteConfigManager::class.java).uniteConfig.value() ?: return null
        return factory.apply(json, config)
    }
}
