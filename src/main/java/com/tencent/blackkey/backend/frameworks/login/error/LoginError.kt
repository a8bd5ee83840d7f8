package com.tencent.blackkey.backend.frameworks.login.error

/**
 * Why a sign-in failed: the step, the error code and a message for the user.
 */
class LoginError(val step: LoginStep, val code: Int, message: String) : Exception(message)
