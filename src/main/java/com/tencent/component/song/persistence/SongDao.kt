/*
 * Declares the Song table's operations: reads of all songs or by key, batch and single inserts,
 * and deletes of SongInfo rows.
 */
package com.tencent.component.song.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.component.song.SongInfo

/**
 * Songs kept on this device, by key.
 */
@Dao
interface SongDao {

    @Query("SELECT * FROM Song")
    fun getAll(): List<SongInfo>

    /**
     * Matches every key in the array; keys with no row are simply missing from the list.
     */
    @Query("SELECT * FROM Song WHERE songKey IN (:keys)")
    fun queryByKeys(keys: LongArray): List<SongInfo>

    @Query("SELECT * FROM Song WHERE songKey = :key")
    fun queryByKey(key: Long): SongInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(songs: List<SongInfo>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(song: SongInfo)

    @Delete
    fun delete(songs: List<SongInfo>)
}
