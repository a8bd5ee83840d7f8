package com.tencent.blackkey.backend.route

/**
 * A router call waiting to be sent: the route [uri], its [param] string, and the [callback] told
 * the result type, route and result.
 */
class RouteData(
    val uri: String,
    val param: String?,
    val callback: (type: String, route: String, result: String) -> Unit
)
