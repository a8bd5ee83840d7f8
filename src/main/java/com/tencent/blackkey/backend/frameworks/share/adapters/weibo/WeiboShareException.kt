package com.tencent.blackkey.backend.frameworks.share.adapters.weibo

/**
 * A microblog share that failed or could not start.
 */
class WeiboShareException(message: String, cause: Throwable?) : Exception(message, cause)
