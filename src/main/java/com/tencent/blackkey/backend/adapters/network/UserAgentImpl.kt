/*
 * Supplies the request layer's User-Agent by reading the running DoubanFMContext's environment on
 * every call.
 */
package com.tencent.blackkey.backend.adapters.network

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import lib.cyclone.core.config.UserAgentProvider

/**
 * Requests carry the app's User-Agent (AppEnv.userAgent).
 */
class UserAgentImpl : UserAgentProvider {
    override fun userAgent(): String = DoubanFMContext.get().env.userAgent
}
