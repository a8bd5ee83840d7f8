package lib.jsbridge.engine.api

import com.tencent.jsengine.core.BaseBridgeParser
import lib.jsbridge.engine.config.store.ConfigStore

/**
 * The plugins, actions and events added to an engine runtime through the API. They apply to every
 * scheme of the same runtime ([pluginConfigs]).
 */
class PluginConfigurator(private val store: ConfigStore) {
    val pluginMap: MutableMap<String, Class<out BaseBridgeParser>> = LinkedHashMap()
    val actionMap: MutableMap<String, Class<out BaseBridgeParser>> = LinkedHashMap()
    val events: MutableSet<String> = LinkedHashSet()

    fun addAction(nameSpace: String, actionCls: Class<out BaseBridgeParser>) {
        actionMap[nameSpace] = actionCls
    }

    fun addActionMap(newActionMap: Map<String, Class<out BaseBridgeParser>>) {
        actionMap.putAll(newActionMap)
    }

    fun addEvent(eventName: String) {
        events.add(eventName)
    }

    fun addPlugin(nameSpace: String, pluginCls: Class<out BaseBridgeParser>) {
        pluginMap[nameSpace] = pluginCls
    }

    fun addPluginMap(newPluginMap: Map<String, Class<out BaseBridgeParser>>) {
        pluginMap.putAll(newPluginMap)
    }

    fun removeAction(actionCls: Class<out BaseBridgeParser>) {
        actionMap.values.removeAll { it == actionCls }
    }

    fun removeEvent(eventName: String) {
        events.remove(eventName)
    }

    fun removePlugin(pluginCls: Class<out BaseBridgeParser>) {
        pluginMap.values.removeAll { it == pluginCls }
    }

    /**
     * One entry per scheme of this runtime and per added plugin or action (actions after plugins,
     * so an action replaces a plugin of the same name).
     */
    fun pluginConfigs(): List<PluginConfig> {
        val schemes = store.obtain(SchemeConfigurator::class.java).configEntities().map { it.scheme }
        val all = LinkedHashMap<String, Class<out BaseBridgeParser>>()
        all.putAll(pluginMap)
        all.putAll(actionMap)
        return schemes.flatMap { scheme -> all.map { (name, cls) -> PluginConfig(scheme, name, cls) } }
    }

    fun reset() {
        pluginMap.clear()
        actionMap.clear()
        events.clear()
    }
}
