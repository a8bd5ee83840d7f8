package com.tencent.blackkey.backend.frameworks.jsbridge

/**
 * The app's hook on the bridge (a runtime config): told of each plugin action that failed, after
 * the failure was sent to the page.
 */
interface JsBridgeHandler {
    fun onPluginError(plugin: BaseWebViewPlugin, e: Throwable, vettelWebViewId: String)
}
