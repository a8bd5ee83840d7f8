package com.tencent.blackkey.backend.frameworks.network

import android.os.Build

/**
 * What the device's network stack supports, for crash reports and the request layer.
 */
class NetworkConfig private constructor() {

    /**
     * OkHttp 3.12 runs from Android 2.3 (API 9) on.
     */
    fun isDeviceSupportOkHttp(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD

    /**
     * Proxy changes are read from the system broadcast from Android 5 (API 21) on.
     */
    fun isDeviceSupportCrossing(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    companion object {
        @JvmStatic
        val instance = NetworkConfig()
    }
}
