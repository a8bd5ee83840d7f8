/*
 * Routes JavaScript bridge calls by name to registered Action factories and passes any other name
 * to the base plugin. Each call builds a fresh Action, runs it and subscribes to the returned
 * Single, then sends the result back through callJs unless it is resultMarker. Errors thrown while
 * starting an Action, or emitted by its Single, share one path that answers the page and notifies
 * the runtime's JsBridgeHandler. Subscriptions collect in one CompositeDisposable that release()
 * disposes.
 */
package com.tencent.blackkey.backend.frameworks.jsbridge

import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.json.JSONObject

abstract class ActionWebViewPlugin(config: JsBridgeConfig, private val functions: Map<String, () -> Action>) :
    BaseWebViewPlugin(config) {
    private val disposables = CompositeDisposable()

    override fun release() {
        super.release()
        disposables.dispose()
    }

    override fun execute(webViewId: String, vettelWebViewId: String, map: String, vararg args: String): Boolean {
        // Responses and errors are addressed by the id parsed from webViewId.
        val id = BaseWebViewPlugin.parseVettelWebViewId(webViewId)
        val function = functions[map]

        if (function != null) {
            invokePlugin(id, function, *args)
        } else {
            // 未注册的方法交给父类处理
            return super.execute(webViewId, vettelWebViewId, map, *args)
        }

        return true
    }

    private fun invokePlugin(id: String, function: () -> Action, vararg args: String) {
        try {
            // The subscription is kept so that release() can cancel pending work.
            disposables.add(function().run(this, id, *args)
                .subscribe(Consumer<JSONObject> {
                    // JSONObject does not override equals, so this compares references: only the
                    // resultMarker instance suppresses the reply, while emptyResult is still sent.
                    if (it != resultMarker) {
                        sendResponse(id, 0, "", it)
                    }
                }, Consumer<Throwable> { handleError(it, id) }))
        } catch (e: Throwable) {
            // Catches failures from building or starting the Action, before any Single exists.
            handleError(e, id)
        }
    }

    private fun handleError(e: Throwable, vettelWebViewId: String) {
        L.error("BkBaseWebViewPlugin", e, "failed to invoke plugin")

        // A PluginException supplies its own code and data; any other error is reported with code
        // 1.
        if (e is PluginException) {
            sendResponse(vettelWebViewId, e.code(), e.message ?: "", e.data() ?: emptyResult)
        } else {
            sendResponse(vettelWebViewId, 1, "unknown exception: ${e.message}", emptyResult)
        }

        FrameworkRuntime.of(host().base())
            .getConfig(JsBridgeHandler::class.java)
            .onPluginError(this, e, vettelWebViewId)
    }

    fun sendResponse(vettelWebViewId: String, errCode: Int, errMsg: String, data: JSONObject) {
        callJs(vettelWebViewId, buildResult(errCode, errMsg, data))
    }

    interface Action {
        /** @return 若无事件返回 resultMarker */
        @Throws(PluginException::class)
        fun run(plugin: ActionWebViewPlugin, vettelWebViewId: String, vararg args: String): Single<JSONObject>
    }

    companion object {
        val emptyResult = JSONObject()

        /**
         * A separate instance from emptyResult, so an Action can return it to send no response.
         */
        val resultMarker = JSONObject()
    }
}
