package com.tencent.blackkey.backend.frameworks.login.persistence

/**
 * How the credentials of a user were obtained: with the account's secret (password) or with a
 * code sent to the user.
 */
enum class LoginType(val value: Int) {
    SECRET(0),
    CODE(1);

    companion object {
        /**
         * Unknown values count as SECRET.
         */
        @JvmStatic
        fun fromValue(value: Int): LoginType = values().firstOrNull { it.value == value } ?: SECRET
    }
}
