/*
 * Declares how typed configs are looked up by class and key and how factories that build them are
 * registered; the import annotation ties the interface to the empty manager.
 */
package com.tencent.blackkey.common.frameworks.config

import com.google.gson.JsonElement
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import io.reactivex.functions.BiFunction

@Import(EmptyConfigManager::class)
interface IConfigManager : IManager {
    /**
     * The factory gets the JSON element and the requested class and returns the built value.
     */
    fun <T> getOrRegister(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>): T?

    fun <T> registerHolder(clazz: Class<T>, key: String, factory: BiFunction<JsonElement, Class<T>, T>)

    fun <T> unregisterHolder(clazz: Class<T>, key: String)

    fun <T> getConfig(config: Class<T>, key: String): T?
}
