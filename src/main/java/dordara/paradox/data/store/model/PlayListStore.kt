package dordara.paradox.data.store.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * A stored play list of a play session (table PlayList): its type and the index playing.
 */
@Entity(
    tableName = "PlayList",
    foreignKeys = [ForeignKey(
        entity = PlaySession::class,
        parentColumns = ["id"],
        childColumns = ["playSessionId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class PlayListStore(
    var playSessionId: Long,
    var type: Int,
    var playIndex: Int,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
)
