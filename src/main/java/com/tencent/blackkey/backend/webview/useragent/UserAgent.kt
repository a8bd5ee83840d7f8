package com.tencent.blackkey.backend.webview.useragent

import android.content.Context
import android.webkit.WebSettings
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime

/**
 * The user agent the app's web pages are loaded with: the system WebView's own, followed by the
 * app's token (AppEnv.userAgent), so pages can tell they run inside the app.
 */
object UserAgent {

    @JvmStatic
    fun userAgent(context: Context): String {
        val appToken = FrameworkRuntime.from(context).env.userAgent
        val system = WebSettings.getDefaultUserAgent(context)
        return if (appToken.isEmpty()) system else "$system $appToken"
    }
}
