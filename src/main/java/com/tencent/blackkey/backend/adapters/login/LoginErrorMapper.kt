package com.tencent.blackkey.backend.adapters.login

import com.tencent.blackkey.backend.frameworks.login.model.LoginData

/**
 * Reads the result code that the login server put into a login answer (0 is success).
 */
object LoginErrorMapper {
    @JvmStatic
    fun errorCode(loginData: LoginData): Int = loginData.code
}
