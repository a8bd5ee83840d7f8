/*
 * Gives Cyclone the current user: uin comes from UserManager and uid from SessionManager, both
 * read fresh on each access.
 */
package com.tencent.blackkey.backend.adapters.network

import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.session.SessionManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

import lib.cyclone.core.config.CycloneUserProvider

class NetworkUserInfoImpl : CycloneUserProvider {
    val uid: String
        get() = BaseContext.get().getManager(SessionManager::class.java).getUid()

    override fun uin(): String = BaseContext.get().getManager(UserManager::class.java).uin()

    /**
     * This getter and the two below return constants regardless of session state: isLogin is
     * always true, stWxAccount is null and isCachedWxLogin is false.
     */
    val isLogin: Boolean
        get() = true

    val stWxAccount: Boolean?
        get() = null

    val isCachedWxLogin: Boolean
        get() = false
}
