package com.tencent.blackkey.backend.adapters.network

/**
 * The headers that the app adds to the request layer's module (CGI) requests: the devops mesh key
 * that the devops settings chose goes out as [DEVOPS_HEADER]; none while it is null.
 */
object CycloneHeaderConfig {
    const val DEVOPS_HEADER = "devops"

    @JvmStatic
    @Volatile
    var devopsParam: String? = null
}
