package com.tencent.blackkey.backend.frameworks.share.destination

/**
 * Where a share goes.
 */
enum class ShareDestination {
    WechatFriend,
    WechatMoment,
    QQFriend,
    QQZone,
    Weibo
}
