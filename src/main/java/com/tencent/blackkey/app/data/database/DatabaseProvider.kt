package com.tencent.blackkey.app.data.database

import com.tencent.blackkey.backend.frameworks.media.video.persistance.MvDatabase
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import storage.room.RoomDatabaseCreator

/**
 * The app's MV records, opened on first use.
 */
object DatabaseProvider {
    private val mv: MvDatabase by lazy {
        RoomDatabaseCreator.databaseBuilder(BaseContext.get().rootContext, MvDatabase::class.java, "mv").build()
    }

    @JvmStatic
    fun mvDatabase(): MvDatabase = mv
}
