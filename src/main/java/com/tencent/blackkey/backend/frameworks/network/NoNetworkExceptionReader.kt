package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.exception.IExceptionReader
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class NoNetworkExceptionReader : IExceptionReader {
    override fun onInjected(context: Context) {

    }

    override fun getHumanReadable(e: Throwable): String? {
        // Unwraps first so a wrapped NetworkError is still matched; any other error yields null.
        return if (ThrowableUtils.unwrap(e) is NetworkError) {
            "没有网络"
        } else {
            null
        }
    }
}
