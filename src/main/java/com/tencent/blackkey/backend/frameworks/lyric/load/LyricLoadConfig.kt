package com.tencent.blackkey.backend.frameworks.lyric.load

import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * Where loaded lyrics are kept; the storage settings clear it with the caches.
 */
@Import(defaultImpl = DefaultLyricLoadConfig::class)
interface LyricLoadConfig {
    val storage: FileStorage
}

typealias LyricConfig = LyricLoadConfig

/**
 * Lyrics are kept in the app's own files, under "lyric".
 */
class DefaultLyricLoadConfig : LyricLoadConfig {
    override val storage: FileStorage
        get() = BaseContext.instance().storage.obtain(StorageLocation.INNER, "lyric")
}
