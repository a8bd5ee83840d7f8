package com.tencent.blackkey.media.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import dordara.paradox.data.store.model.MediaRecord

/**
 * The stored media of the play lists (table PlayMedia). A stored uri carries its attributes as its
 * query, so callers look it up with a LIKE pattern.
 */
@Dao
interface PlayMediaDao {

    @Query("SELECT * FROM PlayMedia WHERE uri LIKE :uri LIMIT 1")
    fun queryByUri(uri: String): MediaRecord?

    @Update
    fun update(list: List<MediaRecord>)
}
