package com.tencent.component.song.persistence

import androidx.room.Entity

/**
 * A song list of an account (type is a [MusicListType] server value).
 */
@Entity(tableName = "MusicTypeList", primaryKeys = ["uin", "id", "type"])
class MusicTypeList(
    val uin: String,
    val id: Long,
    val type: Int,
    val order: Int,
    val status: Int,
    val modifyStatus: Int,
    val name: String,
    val author: String,
    val authorId: String,
    val num: Int,
    val pic: String,
    val condition: Int,
    val fid: Long,
    val create: Long,
    val modify: Long,
    val playCount: String,
    val favCount: String,
    val dirType: Int
)
