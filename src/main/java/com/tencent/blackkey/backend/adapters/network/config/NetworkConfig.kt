package com.tencent.blackkey.backend.adapters.network.config

import android.os.Build
import com.tencent.qqmusic.modular.framework.encrypt.logic.MERJni

/**
 * The network stacks that this device can use: OkHttp (the request layer's, API 21 and later) and
 * the crossing proxy, which runs over the native network engine.
 */
class NetworkConfig private constructor() {
    fun isDeviceSupportOkHttp(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun isDeviceSupportCrossing(): Boolean = MERJni.isLoaded()

    companion object {
        @JvmStatic
        val instance = NetworkConfig()
    }
}
