/*
 * Rewrites and classifies URLs by host, keeping no state. checkParams tags links on the site's
 * host with the app's night setting, and needRedirect reports whether a URL belongs to that host.
 * The two match hosts differently: checkParams uses a substring test, while needRedirect needs the
 * exact host or a subdomain, so "xtalderex.com" gets dark_mode but is not redirected.
 */
package com.talderex.radio.component.webview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.talderex.radio.utils.NightUtil

object WebUtils {
    private val DOUBAN_HOST = "talderex.com"
    private val KEY_DARK_MODE = "dark_mode"
    private val LOGINABLE_HOST = "talderex.com"

    /**
     * Adds dark_mode=1 or 0 from the night setting to any URL whose host contains "talderex.com". A
     * URL that already has dark_mode is returned unchanged.
     */
    fun checkParams(context: Context?, uri: String?): String? {
        if (TextUtils.isEmpty(uri)) {
            return uri
        }
        val parse = Uri.parse(uri)
        val host = parse.host
        return if (host == null || TextUtils.isEmpty(host) || !host.contains(DOUBAN_HOST)) {
            uri
        } else {
            // getQueryParameterNames throws UnsupportedOperationException for opaque URIs, so such
            // URLs are passed through untouched.
            try {
                val queryParameterNames = parse.queryParameterNames
                if (queryParameterNames.contains(KEY_DARK_MODE)) {
                    return uri
                }
            } catch (ignore: UnsupportedOperationException) {
                return uri
            }
            val isDarkMode = NightUtil.isNight(context)
            parse.buildUpon().appendQueryParameter(KEY_DARK_MODE, if (isDarkMode) "1" else "0")
                .build().toString()
        }
    }

    /**
     * An empty URL, or one without a host, yields false.
     */
    fun needRedirect(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val uri = Uri.parse(url)

        if (uri != null) {
            var host = uri.host
            if (host == null) {
                host = ""
            }
            // Matches the exact host or a subdomain: "m.talderex.com" passes, "xdouban.com" does
            // not.
            if (!TextUtils.isEmpty(host)
                && (host == LOGINABLE_HOST || host.endsWith(".$LOGINABLE_HOST"))
            ) {
                return true
            }
        }
        return false
    }
}
