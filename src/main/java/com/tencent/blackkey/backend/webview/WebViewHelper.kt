package com.tencent.blackkey.backend.webview

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime

/**
 * What the app adds to its web views.
 */
object WebViewHelper {
    /**
     * The app's own part of a web view's User-Agent (AppEnv.userAgent), by which pages can tell
     * that they run inside the app.
     */
    @JvmStatic
    fun getAppUserAgent(context: Context): String = FrameworkRuntime.from(context).env.userAgent
}
