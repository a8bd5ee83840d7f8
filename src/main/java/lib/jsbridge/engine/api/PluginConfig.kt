package lib.jsbridge.engine.api

import com.tencent.jsengine.core.BaseBridgeParser

/**
 * One parser added through the API for one scheme: reachable under [nameSpace] both as a plugin
 * and as an action of that scheme.
 */
class PluginConfig(
    val scheme: String,
    val nameSpace: String,
    private val pluginClass: Class<out BaseBridgeParser>
) {
    fun scheme(): String = scheme

    fun getPluginClass(): Class<out BaseBridgeParser> = pluginClass

    fun action(): String = nameSpace

    fun target(): Class<out BaseBridgeParser> = pluginClass
}
