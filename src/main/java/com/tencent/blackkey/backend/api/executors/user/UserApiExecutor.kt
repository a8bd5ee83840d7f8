package com.tencent.blackkey.backend.api.executors.user

import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * The user side of the API: what kind of product the current user runs.
 */
object UserApiExecutor {
    @JvmField
    val cUserStatus = UserStatus()

    class UserStatus {
        /** A release build is the public product; a debug build is an in-house one. */
        fun isPublicProduct(): Boolean = !BaseContext.get().env.debug
    }
}
