package com.tencent.blackkey.backend.adapters.webview

import android.net.Uri
import com.tencent.blackkey.backend.frameworks.jsbridge.CustomPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.JsEngine
import com.tencent.blackkey.backend.frameworks.jsbridge.PlatformPlugin

/**
 * Takes the app's own links, "<scheme>://<host>/<namespace>/<method>?<args>#<call id>", and calls
 * the method of the plugin under that namespace: one of [platformPlugins] first, else one of the
 * engine's.
 */
class CustomSchemePlugin(
    private val platformPlugins: List<PlatformPlugin>,
    private val scheme: String,
    private val host: String
) : CustomPlugin {

    override fun handleUrl(engine: JsEngine, url: String): Boolean {
        val uri = Uri.parse(url)
        if (!scheme.equals(uri.scheme, true) || !host.equals(uri.host, true)) {
            return false
        }
        val segments = uri.pathSegments
        if (segments.size < 2) {
            return false
        }
        val namespace = segments[0]
        val plugins = if (platformPlugins.any { it.namespace == namespace }) platformPlugins else engine.platformPlugins
        return engine.dispatch(plugins, namespace, segments[1], uri)
    }
}
