package com.tencent.component.song.definition

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A tag that songs carry.
 */
@Entity(tableName = "TagEntity")
class TagEntity(
    @PrimaryKey val id: Long,
    val type: Int,
    val title: String,
    val subId: Long,
    val hasGeneralInfo: Boolean,
    val isCreatorTag: Boolean,
    val trace: String?,
    val tjReport: String?
)
