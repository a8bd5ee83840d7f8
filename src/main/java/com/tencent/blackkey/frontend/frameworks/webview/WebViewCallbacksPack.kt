package com.tencent.blackkey.frontend.frameworks.webview

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Joins several [WebViewCallbacks] into the one WebViewClient and WebChromeClient a WebView takes:
 * each event goes to every callbacks object in the order added; a url is taken by the first that
 * takes it.
 */
class WebViewCallbacksPack {
    private val callbacks = mutableListOf<WebViewCallbacks>()
    private var webView: WebView? = null

    fun addCallbacks(list: List<WebViewCallbacks>) {
        callbacks.addAll(list)
    }

    fun applyTo(view: WebView) {
        webView = view
        view.webViewClient = client
        view.webChromeClient = chromeClient
        callbacks.forEach { it.onApplied(view) }
    }

    /** Gives the WebView plain clients back and forgets the callbacks. */
    fun detach() {
        webView?.let {
            it.webViewClient = WebViewClient()
            it.webChromeClient = null
        }
        webView = null
        callbacks.clear()
    }

    private val client = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            callbacks.forEach { it.onPageStarted(view, url) }
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            callbacks.forEach { it.onPageFinished(view, url) }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            shouldOverrideUrlLoading(view, request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            callbacks.any { it.shouldOverrideUrlLoading(view, url) }
    }

    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            callbacks.forEach { it.onReceivedTitle(view, title) }
        }
    }
}
