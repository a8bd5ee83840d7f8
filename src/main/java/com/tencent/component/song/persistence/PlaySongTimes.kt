package com.tencent.component.song.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How often a song was played.
 */
@Entity(tableName = "PlaySongTimes")
class PlaySongTimes(
    @PrimaryKey val songKey: Long,
    val playTimes: Int
)
