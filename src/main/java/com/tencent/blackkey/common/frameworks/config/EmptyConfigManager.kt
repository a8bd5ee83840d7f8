/*
 * A config manager that does nothing: its lifecycle hooks and registration calls have no effect
 * and every lookup returns null, so callers must be able to work without a config.
 */
package com.tencent.blackkey.common.frameworks.config

import com.google.gson.JsonElement
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.functions.BiFunction

@Implementation
class EmptyConfigManager : IConfigManager {
    override fun onCreate(runtime: RuntimeContext) {

    }

    override fun onDestroy(runtime: RuntimeContext) {

    }

    override fun <T> getConfig(config: Class<T>, key: String): T? {
        return null
    }

    /**
     * The factory is never called, so no holder is created or remembered, even on a first request.
     */
    override fun <T> getOrRegister(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>): T? {
        return null
    }

    override fun <T> registerHolder(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>)  {
    }

    override fun <T> unregisterHolder(clazz: Class<T>, key: String) {
    }
}
