package com.tencent.blackkey.backend.frameworks.share

/**
 * What a share shows: a picture, a song that plays from its link, or a web page.
 */
enum class MediaType {
    Image,
    StreamingAudio,
    WebPage
}
