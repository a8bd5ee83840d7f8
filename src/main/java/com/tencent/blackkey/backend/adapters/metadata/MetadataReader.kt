package com.tencent.blackkey.backend.adapters.metadata

import android.os.Bundle

/**
 * Reads values of the application's manifest meta-data.
 */
object MetadataReader {
    /**
     * The value under [name] as text (a number given in the manifest comes as its digits), or
     * [defaultValue] when the meta-data is absent or holds no such entry.
     */
    @JvmStatic
    fun getString(metadata: Bundle?, name: String, defaultValue: String): String =
        metadata?.get(name)?.toString() ?: defaultValue
}
