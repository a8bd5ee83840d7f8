package com.tencent.component.song.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A song in one of an account's lists (favourites and others): the list (id and type), the song,
 * its place, its state and a change not yet sent to the server.
 */
@Entity(tableName = "SongRelate", primaryKeys = ["relate_uin", "relate_id", "relate_type", "relate_song_key"])
class SongRelate(
    @ColumnInfo(name = "relate_uin") val uin: String,
    @ColumnInfo(name = "relate_id") val id: Long,
    @ColumnInfo(name = "relate_type") val type: Int,
    @ColumnInfo(name = "relate_song_key") val songKey: Long,
    @ColumnInfo(name = "order") val order: Int,
    @ColumnInfo(name = "status") val status: Int,
    @ColumnInfo(name = "modifyStatus") val modifyStatus: Int,
    @ColumnInfo(name = "extra") val extra: String
)
