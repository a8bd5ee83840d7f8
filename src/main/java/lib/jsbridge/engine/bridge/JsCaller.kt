/*
 * Builds answers and events for one page runtime and loads them into it as script, through the
 * templates of the JsConfigService that ActionRegistry currently holds. callback and callbackEvent
 * build the result JSON and pass it to send. send first offers it to the success or error handler
 * and loads the method template only when that handler does not consume it. When a template is
 * missing, the message is dropped with a warning.
 */
package lib.jsbridge.engine.bridge

import android.view.View
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.config.ActionRegistry
import lib.jsbridge.engine.config.BridgeConfig
import lib.jsbridge.engine.util.Logger
import org.json.JSONObject

/**
 * Sends answers and events back into the page of one engine runtime, through the current
 * scheme's script templates (see JsConfigService). An answer is
 * `{"code": 0 (success) or -1, "module": <module>, "data": <data or {}>}`.
 */
class JsCaller private constructor(private val runtime: BaseEngineRuntime<out View>) {
    /**
     * Empty until setModuleName is called; it fills the "module" field of every answer.
     */
    private var moduleName: String = ""
    private var callbackHandler: BridgeConfig.CallbackHandler? = null
    private var errorHandler: BridgeConfig.ErrorHandler? = null

    fun setModuleName(name: String) {
        moduleName = name
    }

    fun getModuleName(): String = moduleName

    fun setCallbackHandler(handler: BridgeConfig.CallbackHandler?) {
        callbackHandler = handler
    }

    fun setErrorHandler(handler: BridgeConfig.ErrorHandler?) {
        errorHandler = handler
    }

    fun callback(success: Boolean, data: JSONObject?) {
        val result = JSONObject()
            .put("code", if (success) CODE_SUCCESS else CODE_FAIL)
            .put("module", moduleName)
            .put("data", data ?: JSONObject())
        // A null data still sends an empty object, so pages always find a "data" field.
        send(success, result)
    }

    /**
     * An answer that carries its own code and message, e.g. a payment result.
     */
    fun callbackEvent(success: Boolean, code: Int, message: String?) {
        val result = JSONObject()
            .put("code", code)
            .put("module", moduleName)
            .put("msg", message ?: "")
            .put("data", JSONObject().put("success", success))
        // Here success only picks the handler and fills data.success; the "code" field is the
        // caller's own value.
        send(success, result)
    }

    fun dispatchEvent(eventName: String, data: JSONObject) {
        val template = ActionRegistry.currentJsConfigService()?.jsEventTemplate()
        if (template.isNullOrEmpty()) {
            Logger.warn(TAG, "[dispatchEvent] no event template, $eventName dropped")
            return
        }
        // The template gets the event name first and the data JSON second, e.g.
        // "window.bridge.onEvent('%s', %s)" with "play" and {"id":1} loads
        // window.bridge.onEvent('play', {"id":1}); events skip both handlers.
        runtime.load(String.format(template, eventName, data.toString()))
    }

    private fun send(success: Boolean, result: JSONObject) {
        // A null handler, or one that returns false, lets the answer go on to the page.
        val consumed = if (success) {
            callbackHandler?.onCallback(this, result) == true
        } else {
            errorHandler?.onError(this, result) == true
        }
        if (consumed) {
            return
        }
        val template = ActionRegistry.currentJsConfigService()?.jsMethodTemplate()
        if (template.isNullOrEmpty()) {
            Logger.warn(TAG, "[send] no method template, answer of $moduleName dropped")
            return
        }
        runtime.load(String.format(template, result.toString()))
    }

    companion object {
        private const val TAG = "JsCaller"
        const val CODE_SUCCESS = 0
        const val CODE_FAIL = -1

        @JvmStatic
        fun create(runtime: BaseEngineRuntime<out View>) = JsCaller(runtime)
    }
}
