/*
 * Opens tel, mailto and sms links through an ACTION_VIEW intent instead of loading them in the
 * page; other schemes return false and fall through to later callbacks or to the WebView.
 */
package com.tencent.blackkey.frontend.frameworks.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.tencent.blackkey.component.logger.L

/**
 * Opens phone, mail and SMS links of a page with the system's apps instead of loading them.
 */
class CommonWebViewCallbacks(webView: WebView) : WebViewCallbacks(webView) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Lowercasing lets "TEL:" match; a url with no scheme is left to the WebView.
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        if (scheme !in SYSTEM_SCHEMES) {
            return false
        }
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            L.warn(TAG, "[shouldOverrideUrlLoading] no app for $url")
        }
        // Returns true even when no app answered, so the link is never loaded as a page.
        return true
    }

    companion object {
        private const val TAG = "CommonWebViewCallbacks"
        private val SYSTEM_SCHEMES = setOf("tel", "mailto", "sms")
    }
}
