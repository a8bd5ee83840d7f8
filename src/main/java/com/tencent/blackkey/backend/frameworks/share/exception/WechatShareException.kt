package com.tencent.blackkey.backend.frameworks.share.exception

/**
 * The chat app answered a share with an error code (errCode of its response) other than done or cancelled.
 */
class WechatShareException(val errCode: Int, val errStr: String?) : Exception("wechat share failed: $errCode $errStr")
