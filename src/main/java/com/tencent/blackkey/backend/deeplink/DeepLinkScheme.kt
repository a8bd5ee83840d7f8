package com.tencent.blackkey.backend.deeplink

import android.net.Uri
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.xrouter.XRouter
import com.tencent.xrouter.callback.PluginCallback
import org.json.JSONObject

/**
 * One of the app's deep links, "<scheme>://<host>/<namespace>/<method>?<args>": [method] is
 * "<namespace>/<method>", [args] the query parameters. dispatch() calls the method through the
 * router for a caller's scope.
 */
class DeepLinkScheme(
    val scheme: String,
    val host: String,
    val method: String,
    val args: Map<String, String>
) {
    fun dispatch(scopeId: String, callback: PluginCallback): Int =
        XRouter.call(scopeId, method, JSONObject(args).toString(), callback)

    override fun toString(): String = "$scheme://$host/$method$args"

    companion object {
        /**
         * The app's own scheme and host (its environment's), with no method.
         */
        @JvmStatic
        val current: DeepLinkScheme
            get() = BaseContext.get().env.let { DeepLinkScheme(it.scheme, it.host, "", emptyMap()) }

        /**
         * An opaque URI gives no method, which no deep link supports.
         */
        @JvmStatic
        fun parse(uri: Uri): DeepLinkScheme {
            if (!uri.isHierarchical) {
                return DeepLinkScheme(uri.scheme ?: "", "", "", emptyMap())
            }
            val args = LinkedHashMap<String, String>()
            uri.queryParameterNames.forEach { name ->
                args[name] = uri.getQueryParameter(name) ?: ""
            }
            return DeepLinkScheme(uri.scheme ?: "", uri.host ?: "", uri.pathSegments.joinToString("/"), args)
        }
    }
}
