/*
 * Room data-access interface for the Song table. Its implementation, TagDao_Impl, reads and writes
 * rows through SongRows.
 */
package com.tencent.component.song.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType

/**
 * Songs as the song info repository finds and saves them.
 */
@Dao
interface TagDao {

    /**
     * This method has no query annotation; TagDao_Impl answers it by building the song key from id
     * and type.
     */
    fun findSong(id: Long, type: SongType): SongInfo?

    @Query("SELECT * FROM Song WHERE songKey = :key")
    fun findByKey(key: Long): SongInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSongs(songs: List<SongInfo>)

    @Query("DELETE FROM Song WHERE localPath IN (:paths)")
    fun deleteByPaths(paths: List<String>)
}
