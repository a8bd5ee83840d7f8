package dordara.paradox.data.store.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key of an encrypted audio file on disk and the song it plays (table EKeyFileInfo).
 */
@Entity(tableName = "EKeyFileInfo")
data class AudioPlay(
    @PrimaryKey
    var filePath: String,
    var tagLength: Long,
    var eKey: String?,
    var songId: Long,
    var songType: Int,
    var songMid: String?,
    var updateTime: Long
)
