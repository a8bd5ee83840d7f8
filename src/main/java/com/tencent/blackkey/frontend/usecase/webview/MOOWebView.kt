/*
 * Hosts a ContentWebView inside a FrameLayout and creates it lazily. The first load call runs
 * initWebView, which registers the view with WebViewCache, sizes it to fill the parent, builds the
 * MvUrlConfig bridge and the PluginChain, and records the default user agent. loadWithUserAgent
 * then sets the user agent and cookies, notifies the Callback and starts loading. The onError
 * flag, set on an empty URL, makes goBack refuse navigation. destroy tears down the bridge, chain,
 * cache registration and WebView in that order.
 */
package com.tencent.blackkey.frontend.usecase.webview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout
import com.tencent.blackkey.backend.api.runtime.RuntimeApi
import com.tencent.blackkey.backend.webview.TbsCookieManager
import com.tencent.blackkey.backend.webview.WebViewCache
import com.tencent.blackkey.backend.webview.WebViewHelper
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.webview.plugin.HostEventPlugin
import com.tencent.blackkey.frontend.usecase.webview.plugin.HostStatePlugin
import com.tencent.blackkey.frontend.usecase.webview.plugin.HostViewPlugin
import com.tencent.blackkey.frontend.usecase.webview.plugin.JsBridge
import com.tencent.blackkey.frontend.usecase.webview.plugin.MediaUrlRequest
import com.tencent.blackkey.frontend.usecase.webview.plugin.PluginChain
import com.tencent.blackkey.frontend.usecase.webview.plugin.ProgressHandler
import com.tencent.blackkey.frontend.usecase.webview.plugin.SceneTracker
import com.tencent.blackkey.frontend.usecase.webview.plugin.WebPagePlugin
import com.tencent.blackkey.frontend.usecase.webview.plugin.WebViewPlugin
import com.tencent.blackkey.frontend.usecase.webview.support.cookie.CookieProvider

class MOOWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null until initWebView runs; the non-null assertions inside initWebView depend on the
     * assignment made at its start.
     */
    internal var webView: ContentWebView? = null
    var bridge: MvUrlConfig? = null
        private set
    private var chain: PluginChain? = null

    private lateinit var homePageUrl: String

    internal var runtimeScope: RuntimeApi? = null
    internal var callback: Callback? = null

    /**
     * Set when load gets an empty URL and reset by every loadWithUserAgent; while it is true,
     * goBack returns false.
     */
    internal var onError = false

    fun destroy() {
        bridge = null
        chain?.destroy()
        if (webView != null) {
            WebViewCache.unregister(webView!!)
        }
        webView?.destroy()
    }

    /**
     * Captured once after init, so each getWebViewUA call starts from the default agent and
     * earlier suffixes never pile up.
     */
    private lateinit var initialUA: String
    private fun getDefaultUA(webView: ContentWebView): String {
        return (webView.settings?.userAgentString ?: "")
    }

    /**
     * Returns false if any step throws; runtimeScope and callback are stored even when it fails.
     */
    fun initWebView(
        runtimeScope: RuntimeApi,
        callback: Callback?
    ): Boolean {
        this.runtimeScope = runtimeScope
        this.callback = callback
        return try {
            webView = ContentWebView(context)
            WebViewCache.register(webView!!)
            addView(webView)
            ((webView!!.layoutParams ?: FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            )).apply {
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = FrameLayout.LayoutParams.MATCH_PARENT
            }).let { webView!!.layoutParams = it }
            // A static call, so it turns off content debugging for every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(false)
            bridge = MvUrlConfig(webView!!, runtimeScope)

            // The WebView itself is added last, as a chain member beside the plugins.
            chain = PluginChain().apply {
                add(MediaUrlRequest(webView!!))
                add(ProgressHandler(webView!!))
                add(HostViewPlugin(this@MOOWebView))
                add(WebViewPlugin(webView!!))
                add(SceneTracker(webView!!))
                add(bridge?.getPlugin())
                add(WebPagePlugin(webView!!))
                add(HostStatePlugin(this@MOOWebView))
                add(HostEventPlugin(this@MOOWebView))
                add(JsBridge(webView!!))
                add(webView!!)
            }
            initialUA = getDefaultUA(webView!!)
            true
        } catch (t: Throwable) {
            false
        }
    }

    companion object {
    }

    interface Callback {
        fun onLoadStart()
        fun switchToError(url: String, errorCode: Int = 0, errorMessage: String = "", showError: Boolean = true)
        fun onPageFinished(url: String)
    }

    fun scrollToTop() {
        // Scrolls the WebView's first child rather than the WebView; does nothing if there is no
        // child.
        webView?.getChildAt(0)?.scrollTo(0, 0)
    }

    /**
     * Returns true only when it actually navigated back, leaving the back press to the caller
     * otherwise.
     */
    fun goBack(): Boolean {
        if (webView == null) {
            return false
        }
        if (webView!!.canGoBack()) {
            if (onError) {
                return false
            }
            webView?.goBack()
            return true
        }
        return false
    }

    fun clearHistory() {
        webView?.clearHistory()
    }

    private fun getWebViewUA(ua: String = ""): String {
        // Example: a default agent "A" and an app agent "B" with no extra ua give "A B " with a
        // trailing space.
        return "$initialUA ${WebViewHelper.getAppUserAgent(context)} $ua"
    }

    fun loadWithUserAgent(url: String, userAgent: String = "") {
        // Cookies for the URL are fetched first and handed to TbsCookieManager before loading
        // starts.
        val headers = CookieProvider.getCookies(url)
        val finalUA = getWebViewUA(userAgent)
        webView?.settings?.setUserAgent(finalUA)
        L.info("WebView#MOOWebView", "[load] UA: $finalUA")
        BaseContext.getInstance().getManager(TbsCookieManager::class.java).cookies = headers

        // onLoadStart fires before loadUrl.
        this.callback?.onLoadStart()
        this.onError = false
        this.webView?.loadUrl(url)
    }

    fun load(
        runtimeScope: RuntimeApi,
        url: String,
        callback: Callback?,
        ua: String = ""
    ): Boolean {
        // Initializes only on the first call; a failed init makes load return false.
        if (webView == null && !initWebView(runtimeScope, callback)) {
            return false
        }

        homePageUrl = url

        // An empty URL reports error code -1000 with showError false, and nothing is loaded.
        if (homePageUrl.isEmpty()) {
            onError = true
            callback?.switchToError(url, -1000, "未打开任何页面", false)
            return false
        }

        loadWithUserAgent(url, ua)

        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing before initWebView has built the chain.
        chain?.onActivityResult(requestCode, resultCode, data)
    }
}
