package com.tencent.blackkey.backend.frameworks.jsbridge

import android.content.Context
import android.net.Uri
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.inject

/**
 * The bridge of one page (or of the deep links of an activity): the plugins every IPluginInject
 * supplies, the urls they take, and the plugin objects built for them.
 */
class JsEngine(private val context: Context, private val config: JsBridgeConfig) {

    private val injects: List<IPluginInject> by lazy { context.inject<IPluginInject>() }

    /** Every injected platform plugin, in injection order. */
    val platformPlugins: List<PlatformPlugin> by lazy { injects.flatMap { it.createPlatformPlugins(context) } }

    private val customPlugins: List<CustomPlugin> by lazy { injects.flatMap { it.createCustomPlugins(context) } }

    private val instances = HashMap<String, BaseWebViewPlugin>()

    private var callCount = 0

    /**
     * Offers [url] to each custom plugin in turn.
     * @param fromPage true for a url a page navigated to, false for one from outside
     * @return true when a plugin took it
     */
    fun handleUrl(url: String, fromPage: Boolean): Boolean {
        L.info(TAG, "[handleUrl] fromPage: $fromPage, url: $url")
        return customPlugins.any { it.handleUrl(this, url) }
    }

    /**
     * Calls [method] of the plugin under [namespace] (one of [plugins]) with the url's query values
     * in order; the url's fragment, if any, names the call.
     * @return false when no plugin or method of that name exists
     */
    fun dispatch(plugins: List<PlatformPlugin>, namespace: String, method: String, uri: Uri): Boolean {
        val platformPlugin = plugins.firstOrNull { it.namespace == namespace } ?: return false
        val plugin = synchronized(instances) {
            instances.getOrPut(namespace) { platformPlugin.create(config) }
        }
        val args = uri.queryParameterNames.map { uri.getQueryParameter(it) ?: "" }.toTypedArray()
        val callId = uri.fragment ?: "call${++callCount}"
        val webViewId = "${System.identityHashCode(config.host)}:$callId"
        return plugin.execute(webViewId, callId, method, *args)
    }

    /** Releases every plugin object built so far. */
    fun destroy() {
        synchronized(instances) {
            instances.values.forEach { it.release() }
            instances.clear()
        }
    }

    companion object {
        private const val TAG = "JsEngine"
    }
}
