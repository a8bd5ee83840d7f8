package com.tencent.blackkey.frontend.frameworks.webview

import android.annotation.SuppressLint
import android.webkit.WebView

/**
 * The settings every page of the app needs: JavaScript (the bridge's page side) and DOM storage.
 */
class DefaultWebViewCallbacks(webView: WebView) : WebViewCallbacks(webView) {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onApplied(view: WebView) {
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
    }
}
