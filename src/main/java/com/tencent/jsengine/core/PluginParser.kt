/*
 * Routes a bridge request one level below a plugin. It reads the next path segment and picks a
 * nested plugin parser or an action parser, then passes the request on through beforeDispatch.
 * Before an action lookup, it rebuilds and registers the shared action class map. If no parser is
 * found, or a subclass intercepts, the plugin handles the request itself.
 */
package com.tencent.jsengine.core

import android.net.Uri
import android.view.View
import androidx.annotation.Keep
import com.tencent.jsengine.request.PathNode
import com.tencent.jsengine.request.RequestInfo
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.config.ActionRegistry
import lib.jsbridge.engine.util.Logger

@Keep
open class PluginParser(engineRuntime: BaseEngineRuntime<out View>) : RootParser(engineRuntime) {

    /**
     * Returning true means the request counts as consumed whenever dispatch falls back to this
     * plugin.
     */
    override fun onHandleRequest(pathNode: PathNode, requestInfo: RequestInfo): Boolean {
        return true
    }

    /**
     * stop dispatch request
     */
    open fun onInterceptRequest(pathNode: PathNode, requestInfo: RequestInfo)  = false

    /**
     * The default is empty, so the rebuilt map then holds only the pairs taken from plugin
     * configs.
     */
    open fun childrenParserMapping(): Map<String, Class<out BaseBridgeParser>> = hashMapOf<String, Class<out BaseBridgeParser>>()

    private fun registerAction(url: String) {
        try {
            val segment = Uri.parse(url)
            val scheme = segment.scheme
            val allActionClsPair = childrenParserMapping()
            // Only configs whose scheme equals the request URL's scheme are kept; a URL without a
            // scheme gives a null scheme here.
            val targetPlugin = engineRuntime.pluginConfigurator.pluginConfigs().filter { it.scheme() == scheme }
            val targetActionClsPair = targetPlugin.map {
                it.action() to it.target()
            }
            // Clearing first drops pairs left from an earlier scheme; config pairs are added last,
            // so they replace built-in pairs that have the same action name.
            allActionClsMap.clear()
            allActionClsMap.putAll(allActionClsPair)
            allActionClsMap.putAll(targetActionClsPair)
            ActionRegistry.register(allActionClsMap)
        } catch (e: Exception) {
            // Errors are only logged, so dispatch goes on with whatever the map holds at this
            // point.
            Logger.e(TAG, "[registerAction] err:$e")
        }
    }

    override fun onDispatchRequest(pathNode: PathNode, requestInfo: RequestInfo): Boolean {
        Logger.i(TAG, "[onDispatchRequest]#1 pathNode:$pathNode")
        if (!pathNode.hasNext()) {
            Logger.d(TAG, "[onDispatchRequest] stop dispatch request due to no next path")
            // This calls RootParser's version, which returns false, so a plugin path with no
            // further segment is reported as not handled.
            return super.onHandleRequest(pathNode, requestInfo)
        }
        val nextNode = pathNode.getNextNode()
        val nextNodePathCode = nextNode.peekCurrentPath()
        val nextChildHasNode = nextNode.hasNext()
        val nextParser: BaseBridgeParser?
        if (nextNodePathCode.isNullOrEmpty()) {
            Logger.d(TAG, "[onDispatchRequest] stop dispatch request due to actionName is empty")
            return super.onHandleRequest(pathNode, requestInfo)
        }
        // Example: from path a, b, c the next node b, c has more segments, so b is a nested
        // plugin; from a, b the lone b is looked up as an action.
        if (nextChildHasNode) {
            nextParser = getPluginParserFromCache(nextNodePathCode)
            Logger.i(TAG, "[onDispatchRequest]#2 nextNode:$nextNode pluginName:$nextNodePathCode ")
        } else {
            registerAction(requestInfo.url)
            nextParser = getActionParserFromCache(nextNodePathCode)
            Logger.i(TAG, "[onDispatchRequest]#2 nextNode:$nextNode, actionName:$nextNodePathCode ")
        }
        if (nextParser == null) {
            Logger.d(TAG, "[onDispatchRequest] plugin's nextNode is null,  consume by self handle ")
            return onHandleRequest(pathNode, requestInfo)
        }
        // The hook sees the next node, but an intercepted request is handled with this plugin's
        // own node.
        val isInterceptRequest = onInterceptRequest(nextNode, requestInfo)
        if (isInterceptRequest) {
            Logger.d(TAG, "[onDispatchRequest]#3 nextNode:$nextNode  intercepted,it will handle request ")
            return onHandleRequest(pathNode, requestInfo)
        }
        return nextParser.beforeDispatch(nextNode, requestInfo)
    }


    companion object {
        const val TAG = "PluginParser"
    }
}
