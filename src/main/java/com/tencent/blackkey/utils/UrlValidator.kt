package com.tencent.blackkey.utils

import android.net.Uri

/**
 * Checks that text is a web address (http or https, with a host).
 */
object UrlValidator {

    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }

    /**
     * Decodes a percent-encoded url parameter value ("a%3D1" gives "a=1").
     */
    @JvmStatic
    fun convert(encoded: String): String = Uri.decode(encoded)
}
