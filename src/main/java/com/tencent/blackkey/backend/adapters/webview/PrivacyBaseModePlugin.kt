/*
 * Exposes an "alert" action to web pages through the JS bridge. The map given to
 * ActionWebViewPlugin binds that name to a factory that builds an AlertActionHandler. The handler
 * asks PrivacyManager to check or show the privacy prompt over the plugin's current activity. When
 * that callback fires inside a PrivacyBaseModeActivity, the handler calls agreeNext on it.
 */
package com.tencent.blackkey.backend.adapters.webview

import com.tencent.blackkey.backend.frameworks.jsbridge.ActionWebViewPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeConfig
import com.tencent.blackkey.backend.startup.step.PrivacyManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.frontend.usecase.webview.privacymode.PrivacyBaseModeActivity
import com.tencent.blackkey.utils.AsyncRunner
import io.reactivex.Single
import org.json.JSONObject

class PrivacyBaseModePlugin(config: JsBridgeConfig) : ActionWebViewPlugin(config, HashMap<String, Function0<ActionWebViewPlugin.Action>>().apply {
    put("alert", HandlerFactory.instance)
}) {
    // All plugins share one factory instance, but each invoke returns a new handler.
    private class HandlerFactory : Function0<AlertActionHandler> {
        override operator fun invoke(): AlertActionHandler {
            return AlertActionHandler()
        }

        companion object {
            val instance = HandlerFactory()
        }
    }

    class AlertActionHandler : ActionWebViewPlugin.Action {
        override fun run(plugin: ActionWebViewPlugin, vettelWebViewId: String, vararg args: String): Single<JSONObject> {
            // The dialog check is posted to the main thread (a dialog can't be shown from another),
            // so run returns emptyResult at once without waiting for the user's choice.
            AsyncRunner.runOnUiThread {
                val currentContext = plugin.currentContext.activity
                // With no current activity, nothing is shown and the action still returns the
                // empty result.
                if (currentContext != null) {
                    BaseContext.getInstance().getManager(PrivacyManager::class.java).checkOrShowPrivacyPromoteDialog(currentContext) {
                        // The callback only moves the page on when it is hosted in the privacy
                        // base-mode activity; any other activity is left as is.
                        if (currentContext is PrivacyBaseModeActivity) {
                            currentContext.agreeNext()
                        }
                    }
                }
            }
            return Single.just(ActionWebViewPlugin.emptyResult)
        }
    }

}
