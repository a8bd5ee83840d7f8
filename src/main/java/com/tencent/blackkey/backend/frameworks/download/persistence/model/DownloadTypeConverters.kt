package com.tencent.blackkey.backend.frameworks.download.persistence.model

import android.net.Uri
import androidx.room.TypeConverter

/**
 * Stored forms of download values: URIs as text.
 */
class DownloadTypeConverters {
    @TypeConverter
    fun fromUri(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }
}
