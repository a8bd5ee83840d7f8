package com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The key that decrypts one encrypted song file.
 */
@Parcelize
class FileKeyInfo(val key: String) : Parcelable {
    companion object {
        /** a song file of the play cache **/
        const val TYPE_CACHE_SONG = "cache"

        /** a downloaded song file **/
        const val TYPE_DOWNLOAD_SONG = "download"
    }
}
