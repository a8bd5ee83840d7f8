package com.tencent.blackkey.backend.frameworks.download

import com.tencent.blackkey.backend.frameworks.download.persistence.DownloadDatabase
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import io.reactivex.Scheduler

/**
 * What DownloadManager needs from the app: the folder downloads are written to, the database of
 * stored tasks, the scheduler the work runs on, and the factories that rebuild a stored task's model.
 */
interface DownloadManagerConfig {
    fun getStorage(context: RuntimeContext): FileStorage

    fun getDatabase(context: RuntimeContext): DownloadDatabase

    fun getScheduler(): Scheduler

    fun getModelFactories(context: RuntimeContext): List<ModelFactory>
}
