package com.tencent.blackkey.backend.frameworks.login.guard

import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.persistence.User
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Runs the branch that fits the signed-in user: [notLogin] without one, [vip] for a VIP user,
 * [normal] for any other.
 */
object LoginGuard {
    @JvmStatic
    fun <T> withUser(normal: (User) -> T, vip: (User) -> T, notLogin: () -> T): T {
        val user = BaseContext.instance.getManager(UserManager::class.java).user() ?: return notLogin()
        return if (user.isVip) vip(user) else normal(user)
    }
}
