package com.tencent.blackkey.backend.frameworks.jsbridge

import org.json.JSONObject

/**
 * A plugin action's failure as the page gets it: its code, message and data.
 */
open class PluginException @JvmOverloads constructor(
    private val code: Int,
    message: String?,
    private val data: JSONObject? = null
) : Exception(message) {
    fun code(): Int = code

    fun data(): JSONObject? = data
}
