/*
 * Parses bridge requests at the root. scheduleParseRequest looks up a cached plugin parser for the
 * first path segment and starts its beforeDispatch. The base onDispatchRequest resolves the parser
 * for the next segment from the plugin or action cache. If that parser does not consume the
 * request, it falls back to onHandleRequest. Events are forwarded to the JS side, and onDestroy
 * releases every cached parser.
 */
package com.tencent.jsengine.core

import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import com.tencent.jsengine.request.PathNode
import com.tencent.jsengine.request.RequestInfo
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.caller.error.CallerErrorReporter
import lib.jsbridge.engine.util.Logger
import org.json.JSONObject

/**
 * 根节点解析
 */

@Keep
open class RootParser(engineRuntime: BaseEngineRuntime<out View>) : BaseBridgeParser(engineRuntime) {

    /**
     * Because of this, a root-level fallback through performHandleRequest(this, …) yields false
     * unless a subclass overrides it.
     */
    override fun onHandleRequest(pathNode: PathNode, requestInfo: RequestInfo): Boolean {
        // RootParser do not handle request
        return false
    }

    override fun onDispatchRequest(pathNode: PathNode, requestInfo: RequestInfo): Boolean {
        val curPathCode = pathNode.peekCurrentPath()
        val curChildHasNode = pathNode.hasNext()
        Logger.i(TAG, "[onDispatchRequest]# curPathNode:$pathNode hasChildNode:$curChildHasNode")
        var parser: BaseBridgeParser? = null
        if (curChildHasNode) {
            val nextNode = pathNode.getNextNode()
            val nextPathCode = nextNode.peekCurrentPath()
            val nextHasNode = nextNode.hasNext()
            Logger.i(TAG, "[onDispatchRequest]#4  nextNode hasChildNode:$curChildHasNode")
            // A next node that has further segments names a plugin; a final segment names an
            // action.
            if (nextHasNode) {
                if (nextPathCode != null) {
                    parser = getPluginParserFromCache(nextPathCode)
                }
                Logger.i(
                    PluginParser.TAG,
                    "[onDispatchRequest]#2 nextNode:$nextNode pluginName:$nextPathCode "
                )
            } else {
                if (nextPathCode != null) {
                    parser = getActionParserFromCache(nextPathCode)
                }
                Logger.i(TAG, "[onDispatchRequest]#2 nextNode:$nextNode actionName:$nextPathCode ")
            }
            if (parser != null) {
                // A parser that declines makes execution fall through to this parser's own
                // handler, rather than returning false at once.
                if (parser.beforeDispatch(nextNode, requestInfo)) {
                    return true
                }
            }
            return performHandleRequest(this, pathNode, requestInfo)
        }else{
            if(curPathCode != null){
                // A single-segment path is treated as an action name and handled directly, without
                // beforeDispatch.
                parser = getActionParserFromCache(curPathCode)
            }
            Logger.i(TAG, "[onDispatchRequest]#3 action parser:$curPathCode to dispatch")
        }
        return performHandleRequest(parser,pathNode,requestInfo)
    }

    /**
     * A null parser returns false. A thrown exception reports an error to the JS caller and
     * returns true, so the failed request still counts as consumed.
     */
    private fun performHandleRequest(parser:BaseBridgeParser?,pathNode: PathNode,requestInfo: RequestInfo):Boolean{
        if (parser != null) {
            try {
                val result:Boolean =  parser.onHandleRequest(pathNode, requestInfo)
                if(result){
                    return true
                }
            }catch (x:Exception){
                CallerErrorReporter.callbackError(jsCaller, data = null)
                Logger.e(TAG, "[performHandleRequest] err:$x")
                return true
            }
        }
        return  false
    }

    /**
     * Every event is forwarded unchanged and always reported as handled.
     */
    override fun onHandleEvent(eventName: String, dataJson: JSONObject): Boolean {
        Logger.w(TAG, "[onHandleEvent] eventName:$eventName data:$dataJson")
        jsCaller.dispatchEvent(eventName, dataJson)
        return true
    }

    @CallSuper
    override fun onDestroy() {
        // The base cleanup runs first, and then each cached plugin and action parser is destroyed
        // before its cache is cleared.
        super.onDestroy()
        //释放插件parser
        pluginCacheMap.values.forEach { plugin -> plugin.onDestroy() }
        pluginCacheMap.clear()
        //释放方法parser
        actionCacheMap.values.forEach { action -> action.onDestroy() }
        actionCacheMap.clear()
    }

    /**
     * schedule parse jsbridge url
     */
    fun scheduleParseRequest(requestInfo: RequestInfo, pathNode: PathNode): Boolean {
        val pluginName = pathNode.peekCurrentPath()
        // A null first segment is looked up as an empty name. The plugin receives the same node,
        // with its own name current, and reads the next segment itself.
        val pluginParser = getPluginParserFromCache(pluginName?:"")
        if (pluginParser != null) {
            return scheduleDispatchRequest(requestInfo, pluginParser, pathNode)
        }
        return false
    }

    /**
     * begin dispatch js bridge url
     */
    private fun scheduleDispatchRequest(
        requestInfo: RequestInfo,
        pluginParser: BaseBridgeParser,
        pathNode: PathNode
    ): Boolean {
        // Dispatch errors are logged and turned into false, meaning not handled.
        return try {
            pluginParser.beforeDispatch(pathNode, requestInfo)
        } catch (e: Exception) {
            Logger.iWithThrowable(TAG, "[scheduleDispatchRequest] err: " + e.localizedMessage, e)
            false
        }
    }

    companion object {
        private const val TAG = "RootParser"
    }
}
