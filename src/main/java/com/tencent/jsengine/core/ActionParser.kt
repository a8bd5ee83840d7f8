/*
 * Runs a subclass's onParseRequest for an incoming path node. If that call throws, it reports
 * failure through jsCaller, logs the current path and falls back to the parent parser's
 * onHandleRequest. The path is read before parsing so the log shows where the node stood when
 * handling began.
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
import lib.jsbridge.engine.util.Logger

@Keep
abstract class ActionParser(runtimeBaseEngine: BaseEngineRuntime<out View>) :
    RootParser(runtimeBaseEngine) {
    companion object {
        const val TAG = "ActionBridgePlugin"
    }

    @Throws(BridgeException::class, JSONException::class)
    override fun onHandleRequest(node: PathNode, requestInfo: RequestInfo): Boolean {
        val currentPathLog = node.peekCurrentPath()
        try {
            return onParseRequest(node, requestInfo)
        } catch (e: Exception) {
            // The exception message is parsed as JSON text, so a non-JSON message makes this
            // constructor throw JSONException out of the catch block. A null message sends a null
            // payload.
            jsCaller.callback(false, e.message?.let { JSONObject(it) })
            Logger.error(
                TAG, "[onHandleRequest] [$currentPathLog]error!!! handle action happen exception!: $e"
            )
            // After a failure the return value is whatever RootParser's handling returns, not a
            // fixed false.
            return super.onHandleRequest(node, requestInfo)
        }
    }

    @Throws(BridgeException::class)
    abstract fun onParseRequest(node: PathNode, requestInfo: RequestInfo): Boolean

}
