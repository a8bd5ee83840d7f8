package com.tencent.blackkey.backend.frameworks.statistics

/**
 * The account kind sent as "_account_source" with every record; 0 stands for no account, so each
 * kind has a value above it.
 */
enum class StatAccountSource(val serverValue: Int) {
    Douban(1),
    Qq(2),
    Wechat(3),
    Phone(4)
}
