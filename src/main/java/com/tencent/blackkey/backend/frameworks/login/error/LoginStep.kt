package com.tencent.blackkey.backend.frameworks.login.error

/**
 * Where a sign-in failed.
 */
enum class LoginStep {
    STEP_UNKNOWN,
    STEP_MODULE_REQUEST
}
