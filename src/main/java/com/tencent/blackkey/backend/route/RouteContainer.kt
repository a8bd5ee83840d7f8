package com.tencent.blackkey.backend.route

/**
 * One page of the route stack shown in the Flutter container: its route url and parameters, its
 * id, and whether it is on screen.
 */
interface RouteContainer {
    val url: String

    val urlParams: Map<String, Any?>?

    fun getUniqueId(): String

    fun show()

    fun hide()

    /** True when the page handles a back press itself. */
    fun interceptBackPress(): Boolean
}
