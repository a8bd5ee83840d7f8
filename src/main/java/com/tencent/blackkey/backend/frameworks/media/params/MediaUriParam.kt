package com.tencent.blackkey.backend.frameworks.media.params

/**
 * The query parameters of a media uri (`bk://song/<key>?id=..&type=..&quality=..`), by name.
 */
@Suppress("EnumEntryName")
enum class MediaUriParam {
    id,
    type,
    quality
}
