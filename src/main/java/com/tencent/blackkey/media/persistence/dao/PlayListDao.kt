package com.tencent.blackkey.media.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import dordara.paradox.data.store.model.MediaRecord

/**
 * The media of the stored play lists as the local-file repo reads and writes them (table PlayMedia).
 */
@Dao
interface PlayListDao {

    @Query("SELECT * FROM PlayMedia WHERE uri LIKE :uri LIMIT 1")
    fun findByUri(uri: String): MediaRecord?

    @Update
    fun updateAll(list: List<MediaRecord>)
}
