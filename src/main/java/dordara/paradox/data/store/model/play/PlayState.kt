/*
 * Room join table between stored play sessions and play lists; a row is removed, through the
 * cascading foreign keys, when either its session or its list is deleted.
 */
package dordara.paradox.data.store.model.play

import androidx.room.Entity
import androidx.room.ForeignKey
import dordara.paradox.data.store.model.PlayListStore
import dordara.paradox.data.store.model.PlaySession

/**
 * Which play list a play session is playing (table PlaySessionPlayList).
 */
@Entity(
    tableName = "PlaySessionPlayList",
    primaryKeys = ["playSessionId", "playListId"],
    foreignKeys = [
        ForeignKey(entity = PlaySession::class, parentColumns = ["id"], childColumns = ["playSessionId"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = PlayListStore::class, parentColumns = ["id"], childColumns = ["playListId"],
            onDelete = ForeignKey.CASCADE)
    ]
)
/**
 * Since the pair is the primary key, a session is linked to a given list at most once.
 */
data class PlayState(
    var playSessionId: Long,
    var playListId: Long
)
