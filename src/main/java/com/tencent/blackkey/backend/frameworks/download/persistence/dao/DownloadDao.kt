/*
 * Room access to the DownloadEntity table, keyed by dataId. query and queryModel return Flowables
 * of all rows or of one model's rows. queryByKey, insert, update and delete return nothing
 * observable and act once per call.
 */
package com.tencent.blackkey.backend.frameworks.download.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import io.reactivex.Flowable

/**
 * The stored downloads. The queries emit again whenever the table changes.
 */
@Dao
interface DownloadDao {

    @Query("SELECT * FROM DownloadEntity")
    fun query(): Flowable<List<DownloadEntity>>

    @Query("SELECT * FROM DownloadEntity WHERE model = :model")
    fun queryModel(model: String): Flowable<List<DownloadEntity>>

    @Query("SELECT * FROM DownloadEntity WHERE dataId = :key")
    fun queryByKey(key: String): List<DownloadEntity>

    /**
     * A row with an existing dataId is replaced whole rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: List<DownloadEntity>)

    /**
     * Rows are matched by dataId; an entity with no stored row changes nothing.
     */
    @Update
    fun update(entities: List<DownloadEntity>)

    @Query("DELETE FROM DownloadEntity WHERE dataId = :key")
    fun delete(key: String)
}
