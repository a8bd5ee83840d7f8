package lib.jsbridge.engine.api

/**
 * Adds and removes the parsers an engine dispatches to: plugins by namespace, actions by name,
 * and the events pages may listen to.
 */
interface PluginLoader<T> {
    fun addAction(nameSpace: String, actionCLs: Class<out T>)
    fun addActionMap(newActionMap: Map<String, Class<out T>>)
    fun addEvent(eventName: String)
    fun addPlugin(nameSpace: String, pluginCls: Class<out T>)
    fun addPluginMap(newPluginMap: Map<String, Class<out T>>)
    fun getActionMap(): MutableMap<String, Class<out T>>
    fun getPluginMap(): MutableMap<String, Class<out T>>
    fun removeAction(actionCls: Class<out T>)
    fun removeEvent(eventName: String)
    fun removePlugin(pluginCls: Class<out T>)
}
