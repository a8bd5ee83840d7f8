package com.tencent.blackkey.backend.frameworks.streaming.audio.request

import android.net.Uri

/**
 * A song's stream as it is requested: the link on the CDN in use and, for an EKey-encrypted
 * stream, the key that came with the link. The file is stored with that key to decode it (as
 * downloads store theirs).
 */
class StreamRequest(val url: Uri, val eKey: String?) {
    val decodeKey: String?
        get() = eKey

    override fun toString(): String = "StreamRequest(url=$url)"
}
