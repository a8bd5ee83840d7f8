package com.tencent.blackkey.frontend.frameworks.webview

import android.webkit.WebView

/**
 * One concern's share of a WebView's client callbacks; a [WebViewCallbacksPack] calls every
 * callbacks object added to it. The defaults do nothing and take no url.
 */
open class WebViewCallbacks(val webView: WebView) {

    /** Called once when the pack is applied to the WebView. */
    open fun onApplied(view: WebView) {}

    open fun onPageStarted(view: WebView, url: String?) {}

    open fun onPageFinished(view: WebView, url: String?) {}

    open fun onReceivedTitle(view: WebView, title: String?) {}

    /** @return true when this callbacks object took the url and the WebView must not load it */
    open fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
}
