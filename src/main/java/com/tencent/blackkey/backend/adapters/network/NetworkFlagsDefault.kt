/*
 * Tells the Cyclone network flags that HTTPS is always enabled.
 */
package com.tencent.blackkey.backend.adapters.network

import lib.cyclone.core.config.hook.NetworkFlagProvider

class NetworkFlagsDefault : NetworkFlagProvider {
    override fun isHttpsEnabled(): Boolean {
        return true
    }
}
