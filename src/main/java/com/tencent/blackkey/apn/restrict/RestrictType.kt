package com.tencent.blackkey.apn.restrict

/**
 * What a restriction of the mobile network applies to.
 */
enum class RestrictType {
    MediaPlay,
    Download
}
