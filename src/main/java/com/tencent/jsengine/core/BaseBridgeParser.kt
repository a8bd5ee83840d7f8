/*
 * Base for bridge parsers. Plugin and action parsers are looked up by name in ActionRegistry class
 * maps, created through ParserFactory on first use and stored in registry-provided caches.
 * beforeDispatch sets the request's module name on the lazily built jsCaller and then hands off to
 * onDispatchRequest, so the module name is in place before subclass dispatch runs. Subclasses
 * supply request, event and dispatch handling; onDestroy is an optional no-op hook.
 */
package com.tencent.jsengine.core

import android.view.View
import androidx.annotation.Keep
import com.tencent.jsengine.request.PathNode
import com.tencent.jsengine.request.RequestInfo
import com.tencent.jsengine.runtime.BaseEngineRuntime
import org.json.JSONException
import org.json.JSONObject
import lib.jsbridge.engine.bridge.BridgeException
import lib.jsbridge.engine.bridge.JsCaller
import lib.jsbridge.engine.config.ActionRegistry
import lib.jsbridge.engine.util.Logger
import lib.jsbridge.engine.util.RequestUtils

@Keep
abstract class BaseBridgeParser(val engineRuntime: BaseEngineRuntime<out View>) {
    companion object {
        private const val TAG = "BaseBridgeParser"
    }

    @Throws(BridgeException::class, JSONException::class)
    abstract fun onHandleRequest(node: PathNode, requestInfo: RequestInfo): Boolean

    @Throws(JSONException::class)
    abstract fun onHandleEvent(eventName: String, dataJson: JSONObject): Boolean

    protected val pluginClsMap by lazy {
        ActionRegistry.getPluginClsMap()
    }

    protected val actionClsMap by lazy {
        ActionRegistry.getActionClsMap()
    }

    protected val allActionClsMap by lazy {
        // Starts empty and belongs to this instance, unlike the other maps, which are obtained
        // from ActionRegistry.
        HashMap<String, Class<out BaseBridgeParser>>()
    }

    /**
     * Null when no dynamic plugin provider is registered, because of the safe call.
     */
    protected val dynamicPluginNamespaceMap by lazy {
        ActionRegistry.getDynamicPluginProvider()?.getPluginMap()
    }

    protected val pluginCacheMap by lazy {
        ActionRegistry.getPluginCacheMap()
    }

    protected val actionCacheMap by lazy {
        ActionRegistry.getActionCacheMap()
    }

    /**
     * Built once per parser instance on first access. The callback and error handlers are read
     * from the registry config at that moment, and each is null when no config is set.
     */
    protected val jsCaller by lazy {
        JsCaller.create(engineRuntime).also {
            it.setCallbackHandler(ActionRegistry.getConfig()?.getCallbackHandler())
            it.setErrorHandler(ActionRegistry.getConfig()?.getErrorHandler())
        }
    }

    /**
     * Checks the cache first. On a miss it logs and returns null for an unregistered namespace.
     * Otherwise it creates the parser and caches it only if creation returned non-null, so a
     * failed creation is attempted again on the next call.
     */
    private fun obtainPlugin(namespace: String): BaseBridgeParser? {
        return pluginCacheMap[namespace] ?: run {
            val clazz = pluginClsMap[namespace]
            if (clazz == null) {
                Logger.error(TAG, "[obtainPlugin2] it doesn't find the plugin:$namespace,can't to handle!!!")
                return null
            }
            ParserFactory.create(namespace, engineRuntime, clazz).also {
                if (it != null) pluginCacheMap[namespace] = it
            }
        }
    }

    @Throws(BridgeException::class, JSONException::class)
    fun beforeDispatch(node: PathNode, requestInfo: RequestInfo): Boolean {
        // Uses an empty module name when there is no raw request or parsing yields null.
        val moduleName = requestInfo.rawRequest()?.let { RequestUtils.parseModuleName(it) } ?: ""
        jsCaller.setModuleName(moduleName)
        return onDispatchRequest(node, requestInfo)
    }

    @Throws(BridgeException::class, JSONException::class)
    abstract fun onDispatchRequest(node: PathNode, requestInfo: RequestInfo): Boolean

    open fun onDestroy() {}

    /**
     * The class map is checked before the cache, so a name missing from actionClsMap returns null
     * even when a cached parser exists. For example, "x" cached but unregistered yields null, not
     * the cached parser.
     */
    protected fun getActionParserFromCache(parserName: String): BaseBridgeParser? {
        val parserCls = actionClsMap[parserName]
        if (parserCls == null) {
            Logger.error(TAG, "[getActionParserFromCache] it doesn't find the action:$parserName,can't to handle!!!")
            return null
        }
        return actionCacheMap[parserName] ?: ParserFactory.create(parserName, engineRuntime, parserCls).also {
            if (it != null) actionCacheMap[parserName] = it
        }
    }

    /**
     * Same lookup order as getActionParserFromCache, applied to the plugin class map and plugin
     * cache.
     */
    protected fun getPluginParserFromCache(parserName: String): BaseBridgeParser? {
        val parserCls = pluginClsMap[parserName]
        if (parserCls == null) {
            Logger.error(TAG, "[getPluginParserFromCache] it doesn't find the plugin:$parserName,can't to handle!!!")
            return null
        }
        return pluginCacheMap[parserName] ?: ParserFactory.create(parserName, engineRuntime, parserCls).also {
            if (it != null) pluginCacheMap[parserName] = it
        }
    }
}
