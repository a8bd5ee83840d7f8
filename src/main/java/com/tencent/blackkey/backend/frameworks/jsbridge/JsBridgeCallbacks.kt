package com.tencent.blackkey.backend.frameworks.jsbridge

import android.webkit.WebView
import com.tencent.blackkey.frontend.frameworks.webview.WebViewCallbacks

/**
 * Hands each url a page navigates to to the engine; a url the engine takes is not loaded.
 */
class JsBridgeCallbacks(webView: WebView, private val engine: JsEngine) : WebViewCallbacks(webView) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = engine.handleUrl(url, true)
}
