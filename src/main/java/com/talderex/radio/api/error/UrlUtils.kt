/*
 * Prefix match of a URL against a target; a null or empty URL never matches.
 */
package com.talderex.radio.api.error

object UrlUtils {

    fun compare(url: String?, targetUrl: String): Boolean {
        return !url.isNullOrEmpty() && url.startsWith(targetUrl)
    }
}
