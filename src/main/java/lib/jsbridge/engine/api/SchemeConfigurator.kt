package lib.jsbridge.engine.api

import lib.jsbridge.engine.config.SchemeConfig
import lib.jsbridge.engine.config.SchemeConfigEntity
import lib.jsbridge.engine.config.store.ConfigStore

/**
 * The schemes an engine runtime answers, in the order they were added.
 */
class SchemeConfigurator(@Suppress("unused") private val store: ConfigStore) {
    private val entities = mutableListOf<SchemeConfigEntity>()

    /**
     * Adds a scheme config class; it is built once here to read its scheme. A class added twice
     * is kept once.
     */
    @Synchronized
    fun addConfig(configClass: Class<out SchemeConfig>) {
        if (entities.any { it.configClass == configClass }) {
            return
        }
        entities.add(SchemeConfigEntity(configClass.newInstance().scheme, configClass, true))
    }

    @Synchronized
    fun configEntities(): List<SchemeConfigEntity> = entities.toList()

    @Synchronized
    fun configClasses(): List<Class<out SchemeConfig>> = entities.filter { it.enabled }.map { it.configClass }

    @Synchronized
    fun reset() {
        entities.clear()
    }
}
