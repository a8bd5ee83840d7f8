package com.tencent.blackkey.backend.user

import com.tencent.blackkey.backend.frameworks.login.UserManager

/**
 * Hears how a sign-in started through MOOLoginManager ended.
 */
interface LoginStateListener {
    fun onLoginSuccess()

    fun onLoginFailed(result: UserManager.LoginResult)
}
