/*
 * Declares the Room database, version 1, that stores StatisticRecord rows and hands out its DAO
 * through dao().
 */
package com.tencent.blackkey.backend.statistic.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [StatisticRecord::class], version = 1)
abstract class StatisticDatabase : RoomDatabase() {

    abstract fun dao(): StatisticDao
}
