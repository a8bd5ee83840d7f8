/*
 * Looks up how often a song was played, by key; null means the key has no row.
 */
package com.tencent.component.song.persistence

import androidx.room.Dao
import androidx.room.Query

/**
 * How often songs were played.
 */
@Dao
interface PlaySongTimesDao {

    @Query("SELECT playTimes FROM PlaySongTimes WHERE songKey = :songKey")
    fun getPlayTimes(songKey: Long): Int?
}
