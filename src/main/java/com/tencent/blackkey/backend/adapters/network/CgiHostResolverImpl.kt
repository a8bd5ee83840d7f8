/*
 * Routes CGI host resolution through the debug host type setting, ignoring the hashcode the caller
 * passes.
 */
package com.tencent.blackkey.backend.adapters.network

import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugHostTypeManager
import com.tencent.qqmusiccommon.appconfig.CgiConfig

import lib.cyclone.core.config.hook.CgiHostResolver

class CgiHostResolverImpl : CgiHostResolver {
    // resolves with the debug host type instead of the passed one
    override fun resolveHost(config: CgiConfig, hashcode: Int): String? {
        // The stored host type fills the hashcode slot of the inherited resolver, so every call
        // resolves the same way until that setting changes.
        return BaseContext.get().getManager(DebugHostTypeManager::class.java)
                .hostType
                .let { super.resolveHost(config, it) }
    }
}
