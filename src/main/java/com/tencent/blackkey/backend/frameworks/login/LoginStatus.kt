package com.tencent.blackkey.backend.frameworks.login

/**
 * The state of the user's sign-in: signed out, signed in, or the sign-in's data refreshed.
 */
enum class LoginStatus {
    NULL,
    LOGIN,
    REFRESH
}
