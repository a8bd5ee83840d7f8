/*
 * Room queries on StatisticEntity by dataId: read the records of an id, or delete them.
 */
package com.tencent.blackkey.backend.statistic.database

import androidx.room.Dao
import androidx.room.Query

/**
 * Report data by id.
 */
@Dao
interface StatisticDao {

    /**
     * No matching row gives an empty list.
     */
    @Query("SELECT * FROM StatisticEntity WHERE dataId = :id")
    fun query(id: String): List<StatisticRecord>

    @Query("DELETE FROM StatisticEntity WHERE dataId = :id")
    fun delete(id: String)
}
