package com.tencent.blackkey.backend.frameworks.login.persistence

/**
 * The account a user signed in with. value is stored with the user; serverValue goes to the
 * server as "tmeLoginType".
 */
enum class AccountType(val value: Int, val serverValue: Int) {
    DouBan(0, 0),
    QQ(1, 1),
    WECHAT(2, 2),
    PHONE(3, 3);

    companion object {
        /**
         * Unknown values count as DouBan.
         */
        @JvmStatic
        fun fromValue(value: Int): AccountType = values().firstOrNull { it.value == value } ?: DouBan
    }
}
