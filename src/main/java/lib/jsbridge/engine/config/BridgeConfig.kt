package lib.jsbridge.engine.config

import lib.jsbridge.engine.bridge.JsCaller
import org.json.JSONObject

/**
 * Engine-wide hooks on the answers sent to pages, set with [ActionRegistry.setConfig].
 */
interface BridgeConfig {
    fun getCallbackHandler(): CallbackHandler?
    fun getErrorHandler(): ErrorHandler?

    /** Sees each answer before it is sent; true consumes it. */
    interface CallbackHandler {
        fun onCallback(caller: JsCaller, result: JSONObject): Boolean
    }

    /** Sees each failed answer before it is sent; true consumes it. */
    interface ErrorHandler {
        fun onError(caller: JsCaller, result: JSONObject): Boolean
    }
}
