package com.tencent.blackkey.backend.frameworks.media

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage

/**
 * What the play backend keeps on disk: the folder of its stores (never cleared with the cache) and
 * the file name of each store, by its id (ExtraInfoManager).
 */
interface BackendMediaService {
    val storage: FileStorage

    fun fileName(runtime: RuntimeContext, id: String): String
}
