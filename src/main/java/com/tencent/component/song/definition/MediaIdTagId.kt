package com.tencent.component.song.definition

import androidx.room.Entity

/**
 * A media item carrying a tag.
 */
@Entity(tableName = "MediaIdTagId", primaryKeys = ["tagId", "mediaId"])
class MediaIdTagId(val tagId: Long, val mediaId: Long)
