package com.tencent.blackkey.backend.frameworks.jsbridge

import com.tencent.blackkey.component.logger.L
import org.json.JSONObject

/**
 * A bridge plugin: pages call its methods by name through the engine and get answers back by
 * their call id.
 */
abstract class BaseWebViewPlugin(config: JsBridgeConfig) {
    /** Where the current calls come from. */
    val currentContext: JsBridgeConfig = config

    fun host(): JsBridgeConfig = currentContext

    /**
     * Runs method [map] with [args] for the call [webViewId]; false when this plugin has no such
     * method.
     */
    open fun execute(webViewId: String, vettelWebViewId: String, map: String, vararg args: String): Boolean {
        L.warn(TAG, "[execute] ${javaClass.simpleName} has no method $map")
        return false
    }

    /**
     * Sends [result] to the call [vettelWebViewId] of the host page. A call without a host page
     * (from a deep link) gets no answer.
     */
    fun callJs(vettelWebViewId: String, result: JSONObject) {
        val host = currentContext.host
        if (host == null) {
            L.info(TAG, "[callJs] no page for $vettelWebViewId: $result")
            return
        }
        host.evaluateJavascript(String.format(CALLBACK_SCRIPT, JSONObject.quote(vettelWebViewId), result.toString()), null)
    }

    fun buildResult(errCode: Int, errMsg: String, data: JSONObject): JSONObject =
        JSONObject().put("code", errCode).put("msg", errMsg).put("data", data)

    /** Called once when the engine is destroyed. */
    open fun release() {}

    companion object {
        private const val TAG = "BaseWebViewPlugin"

        /** The page side of the bridge: window.BkJsBridge.callback(callId, result). */
        const val CALLBACK_SCRIPT = "window.BkJsBridge && window.BkJsBridge.callback(%s, %s)"

        /**
         * The engine names a call "<host id>:<call id>"; answers go to the call id.
         */
        @JvmStatic
        fun parseVettelWebViewId(webViewId: String): String = webViewId.substringAfterLast(':')
    }
}
