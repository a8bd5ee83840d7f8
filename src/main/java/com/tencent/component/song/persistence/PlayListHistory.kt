package com.tencent.component.song.persistence

import androidx.room.Entity

/**
 * A play list that an account played, to offer it again.
 */
@Entity(tableName = "PlayListHistory", primaryKeys = ["userId", "uri", "params"])
class PlayListHistory(
    val userId: String,
    val uri: String,
    val params: ByteArray,
    val title: String,
    val size: Int,
    val pic: String,
    val playTime: Long,
    val authorName: String
)
