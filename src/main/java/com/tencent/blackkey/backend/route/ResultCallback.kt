package com.tencent.blackkey.backend.route

/**
 * Told when a page closes itself, so its container can go back.
 */
fun interface ResultCallback {
    fun onResult()
}
