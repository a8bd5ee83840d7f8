package com.tencent.blackkey.common.utils

import android.net.Uri

/**
 * URL helpers.
 */
object UrlUtils {
    /**
     * Whether the text is an http or https URL.
     */
    @JvmStatic
    fun isUrl(text: String?): Boolean {
        if (text.isNullOrEmpty()) {
            return false
        }
        val scheme = Uri.parse(text).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }

    /**
     * The URL with the query parameter added.
     */
    @JvmStatic
    fun withParam(url: String, key: String, value: String): String =
            Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString()
}
