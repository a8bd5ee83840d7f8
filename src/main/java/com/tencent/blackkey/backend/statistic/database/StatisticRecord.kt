package com.tencent.blackkey.backend.statistic.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Data kept for a report that is sent later (table StatisticEntity): its id and its JSON content.
 */
@Entity(tableName = "StatisticEntity")
class StatisticRecord(
    @PrimaryKey
    @ColumnInfo(name = "dataId")
    val id: String,
    @ColumnInfo(name = "args")
    val content: String
)
