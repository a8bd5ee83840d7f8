package com.tencent.component.song.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A song of the local list, with its place in it.
 */
@Entity(tableName = "LocalSongRelate")
class LocalSongRelate(
    @PrimaryKey
    @ColumnInfo(name = "local_song_key") val songKey: Long,
    @ColumnInfo(name = "local_order") val order: Int
)
