package com.tencent.blackkey.core.network

import android.content.Context
import android.net.ConnectivityManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import java.util.function.Supplier

/**
 * The device's network as the running app sees it.
 */
class NetworkState private constructor() {

    /** Whether the device has a connected network now. */
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val manager = BaseContext.get().rootContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Whether the app shows a screen, where a word about the network can be seen. */
    fun isActive(): Boolean = BaseContext.get().topActivityOwner.activity != null

    companion object {
        private val INSTANCE = NetworkState()

        @JvmField
        val provider: Supplier<NetworkState?> = Supplier { INSTANCE }

        @JvmStatic
        fun getInstance(): NetworkState? = INSTANCE
    }
}
