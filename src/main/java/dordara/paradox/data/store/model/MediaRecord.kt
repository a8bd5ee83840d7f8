package dordara.paradox.data.store.model

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A media item of a play list as stored (table PlayMedia): its uri, its list, whether it was added
 * to play next, and its file on this device.
 */
@Entity(tableName = "PlayMedia")
class MediaRecord(
    @ColumnInfo(name = "uri")
    var uri: String,
    @ColumnInfo(name = "playListId")
    var playListId: Long,
    @ColumnInfo(name = "isNextPlay")
    var isNextPlay: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0,
    @Embedded
    var localFileInfo: LocalFileInfo? = null
)
