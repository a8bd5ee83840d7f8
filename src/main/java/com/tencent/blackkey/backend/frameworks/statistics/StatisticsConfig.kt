package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * Where the statistics keep what they have not sent yet; the storage settings never clear it.
 */
@Import(defaultImpl = DefaultStatisticsConfig::class)
interface StatisticsConfig {
    fun getStorage(context: RuntimeContext): FileStorage
}

/**
 * The statistics are kept in the app's own files, under "statistics".
 */
class DefaultStatisticsConfig : StatisticsConfig {
    override fun getStorage(context: RuntimeContext): FileStorage =
        context.storage.obtain(StorageLocation.INNER, "statistics")
}
