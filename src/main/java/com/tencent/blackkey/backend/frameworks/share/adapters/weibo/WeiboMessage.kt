package com.tencent.blackkey.backend.frameworks.share.adapters.weibo

import android.graphics.Bitmap

/**
 * What a microblog share posts: its text with the shared link, and a picture.
 */
class WeiboMessage(
    val text: String,
    val thumb: Bitmap,
    val title: String,
    val description: String?,
    val url: String
)
