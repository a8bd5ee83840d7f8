package dordara.paradox.data.store.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored play session (table PlaySession): the modes of PlaySessionInfo, the position playing and the
 * statistics of where the list came from.
 */
@Entity(tableName = "PlaySession")
data class PlaySession(
    var shiftMode: Int,
    var repeatMode: Int,
    var playPosition: Long,
    var playListName: String? = "",
    var globalMediaPath: String = "",
    var topId: Long = 0,
    var topType: Int = 0,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
)
