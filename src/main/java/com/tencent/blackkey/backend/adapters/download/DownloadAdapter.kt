package com.tencent.blackkey.backend.adapters.download

import androidx.room.Room
import com.tencent.blackkey.backend.frameworks.download.DownloadManagerConfig
import com.tencent.blackkey.backend.frameworks.download.DownloadModel
import com.tencent.blackkey.backend.frameworks.download.ModelFactory
import com.tencent.blackkey.backend.frameworks.download.persistence.DownloadDatabase
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The app's DownloadManagerConfig: downloads go to the "download" folder (external storage when it
 * can be written), tasks are stored in the "download" database, and a stored task's model is
 * rebuilt from its entity by the model class of this package that the entity names (SongDownloadModel).
 */
class DownloadAdapter : DownloadManagerConfig {
    override fun getStorage(context: RuntimeContext): FileStorage =
        context.storage.obtain(StorageLocation.EXTERNAL_OR_INNER, "download")

    /**
     * DownloadManager reads a task back on the caller's thread, so main thread queries are allowed.
     */
    override fun getDatabase(context: RuntimeContext): DownloadDatabase =
        Room.databaseBuilder(context.rootContext, DownloadDatabase::class.java, "download")
            .addMigrations(*DownloadDatabase.migrations)
            .allowMainThreadQueries()
            .build()

    override fun getScheduler(): Scheduler = Schedulers.io()

    override fun getModelFactories(context: RuntimeContext): List<ModelFactory> = listOf(EntityModelFactory)

    private object EntityModelFactory : ModelFactory {
        override fun create(entity: DownloadEntity): DownloadModel? {
            val type = try {
                Class.forName("${DownloadAdapter::class.java.`package`!!.name}.${entity.model}")
            } catch (e: ClassNotFoundException) {
                return null
            }
            if (!DownloadModel::class.java.isAssignableFrom(type)) {
                return null
            }
            return type.getConstructor(DownloadEntity::class.java).newInstance(entity) as DownloadModel
        }
    }
}
