package com.tencent.component.song.definition

import androidx.room.Entity

/**
 * The song that a media item plays.
 */
@Entity(tableName = "MediaIdSongKey", primaryKeys = ["songKey", "mediaId"])
class MediaIdSongKey(val songKey: Long, val mediaId: Long)
