package com.tencent.blackkey.app.network

/** The device's network as the running app sees it. */
typealias NetworkState = com.tencent.blackkey.core.network.NetworkState
