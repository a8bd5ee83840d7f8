/*
 * Clears a local cache, possibly throwing IOException, and reports its size as a Long.
 */
package com.tencent.blackkey.common.frameworks.moduler

import java.io.IOException

interface ICleanable {
    @Throws(IOException::class)
    fun cleanLocalCache()

    fun getLocalCacheSize(): Long
}
