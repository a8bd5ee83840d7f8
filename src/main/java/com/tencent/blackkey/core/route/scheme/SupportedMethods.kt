package com.tencent.blackkey.core.route.scheme

/**
 * The methods that a deep link may call: "<namespace>/<method>", each part a plain name, as the
 * router's plugins are registered.
 */
object SupportedMethods {
    private val METHOD = Regex("[A-Za-z0-9_]+/[A-Za-z0-9_]+")

    @JvmStatic
    fun isSupported(method: String?): Boolean = method != null && METHOD.matches(method)
}
