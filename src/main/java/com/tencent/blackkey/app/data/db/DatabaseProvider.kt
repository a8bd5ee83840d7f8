/*
 * Opens the app's "statistic" Room database lazily, on the first statisticDao() call, with
 * BaseContext's root context, and keeps that one instance for the process.
 */
package com.tencent.blackkey.app.data.db

import com.tencent.blackkey.backend.statistic.database.StatisticDao
import com.tencent.blackkey.backend.statistic.database.StatisticDatabase
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import storage.room.RoomDatabaseCreator

/**
 * The app's statistic records, opened on first use.
 */
object DatabaseProvider {
    private val statistic: StatisticDatabase by lazy {
        RoomDatabaseCreator.databaseBuilder(BaseContext.get().rootContext, StatisticDatabase::class.java, "statistic").build()
    }

    @JvmStatic
    fun instance(): DatabaseProvider = this

    /**
     * Each call asks the same database for its DAO.
     */
    fun statisticDao(): StatisticDao = statistic.dao()
}
