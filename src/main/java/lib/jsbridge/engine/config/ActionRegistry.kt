package lib.jsbridge.engine.config

import com.tencent.jsengine.core.BaseBridgeParser

/**
 * The process-wide registry the parsers look plugins and actions up in: the classes of the
 * request being dispatched, the parsers already built, and the current scheme's script templates.
 * The maps are kept as the same instances for the process, so parsers may hold them.
 */
object ActionRegistry {
    private val pluginClsMap = HashMap<String, Class<out BaseBridgeParser>>()
    private val actionClsMap = HashMap<String, Class<out BaseBridgeParser>>()
    private val pluginCacheMap = HashMap<String, BaseBridgeParser>()
    private val actionCacheMap = HashMap<String, BaseBridgeParser>()
    private var jsConfigService: JsConfigService? = null
    private var config: BridgeConfig? = null
    private var dynamicPluginProvider: DynamicPluginProvider? = null

    @JvmStatic
    fun getPluginClsMap(): MutableMap<String, Class<out BaseBridgeParser>> = pluginClsMap

    @JvmStatic
    fun getActionClsMap(): MutableMap<String, Class<out BaseBridgeParser>> = actionClsMap

    @JvmStatic
    fun getPluginCacheMap(): MutableMap<String, BaseBridgeParser> = pluginCacheMap

    @JvmStatic
    fun getActionCacheMap(): MutableMap<String, BaseBridgeParser> = actionCacheMap

    /** Replaces the plugin classes with [map]. */
    @JvmStatic
    fun registerPluginClsMap(map: Map<String, Class<out BaseBridgeParser>>) {
        pluginClsMap.clear()
        pluginClsMap.putAll(map)
    }

    /** Replaces the action classes with [map]. */
    @JvmStatic
    fun register(map: Map<String, Class<out BaseBridgeParser>>) {
        actionClsMap.clear()
        actionClsMap.putAll(map)
    }

    @JvmStatic
    fun setJsConfigService(service: JsConfigService?) {
        jsConfigService = service
    }

    @JvmStatic
    fun currentJsConfigService(): JsConfigService? = jsConfigService

    @JvmStatic
    fun setConfig(config: BridgeConfig?) {
        this.config = config
    }

    @JvmStatic
    fun getConfig(): BridgeConfig? = config

    @JvmStatic
    fun setDynamicPluginProvider(provider: DynamicPluginProvider?) {
        dynamicPluginProvider = provider
    }

    @JvmStatic
    fun getDynamicPluginProvider(): DynamicPluginProvider? = dynamicPluginProvider

    /** Forgets every class and built parser and the current templates. */
    @JvmStatic
    fun clear() {
        pluginClsMap.clear()
        actionClsMap.clear()
        pluginCacheMap.clear()
        actionCacheMap.clear()
        jsConfigService = null
    }
}
