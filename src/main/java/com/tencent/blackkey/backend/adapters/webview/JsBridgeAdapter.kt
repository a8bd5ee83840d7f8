package com.tencent.blackkey.backend.adapters.webview

import com.tencent.blackkey.backend.frameworks.jsbridge.BaseWebViewPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeHandler
import com.tencent.blackkey.component.logger.L

/**
 * The app's bridge hook: a failed plugin action goes to the log with its plugin and call.
 */
class JsBridgeAdapter : JsBridgeHandler {
    override fun onPluginError(plugin: BaseWebViewPlugin, e: Throwable, vettelWebViewId: String) {
        L.error(TAG, e, "[onPluginError] ${plugin.javaClass.simpleName}, call $vettelWebViewId")
    }

    companion object {
        private const val TAG = "JsBridgeAdapter"
    }
}
