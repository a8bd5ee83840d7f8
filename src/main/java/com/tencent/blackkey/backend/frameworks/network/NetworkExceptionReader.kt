package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.exception.IExceptionReader
import com.tencent.blackkey.frontend.utils.ResourceUtils
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class NetworkExceptionReader : IExceptionReader {
    /**
     * Set in onInjected; calling getHumanReadable earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun onInjected(context: Context) {
        this.context = context
    }

    override fun getHumanReadable(e: Throwable): String? {
        // Unwraps first so a CgiResponse wrapped in another exception is still recognised.
        val original = ThrowableUtils.unwrap(e)
        return when (original) {
            is CgiResponse -> {
                // The two codes below take priority over the network-broken check.
                when (original.code) {
                    1000 -> {
                        ResourceUtils.getString(R.string.do_after_login, context)
                    }
                    1000003 -> {
                        ResourceUtils.getString(R.string.network_timeout, context)
                    }
                    else -> {
                        // A null code is treated as 0.
                        if (NetworkCodes.isNetworkBroken(original.code ?: 0)) {
                            ResourceUtils.getString(R.string.network_broken, context)
                        } else {
                            "请求错误，错误码: (${original.code})"
                        }
                    }
                }
            }
            else -> null
        }
    }
}
