package com.tencent.blackkey.backend.frameworks.share

import android.graphics.Bitmap
import com.tencent.blackkey.backend.frameworks.share.destination.ShareDestination

/**
 * One share as ShareHub sends it: where it goes, what it shows, its link (and the song's audio
 * link), the picture's address, and the fields reported with it. [bitmapTransform] may draw on the
 * loaded picture before it is sent.
 */
class ShareRequest(
    private val destination: ShareDestination,
    private val mediaType: MediaType,
    val title: String?,
    val description: String?,
    private val text: String,
    private val url: String,
    private val imageUrl: String?,
    private val audioUrl: String? = null,
    private val duration: Int = 0,
    private val identification: String = "",
    private val extra: Map<String, String> = emptyMap(),
    val bitmapTransform: (Bitmap) -> Unit = {}
) {
    fun destination() = destination

    fun mediaType() = mediaType

    fun text() = text

    fun url() = url

    fun imageUrl() = imageUrl

    fun audioUrl() = audioUrl

    fun duration() = duration

    fun identification() = identification

    fun extra() = extra
}
