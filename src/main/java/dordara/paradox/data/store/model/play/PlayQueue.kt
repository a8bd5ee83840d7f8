/*
 * Room join table that ties stored play lists to their media and gives each media's position in
 * its list. Deleting either the PlayList row or the PlayMedia row removes the link, through the
 * cascading foreign keys.
 */
package dordara.paradox.data.store.model.play

import androidx.room.Entity
import androidx.room.ForeignKey
import dordara.paradox.data.store.model.MediaRecord
import dordara.paradox.data.store.model.PlayListStore

/**
 * The order of the media in a play list (table PlayListPlayMedia).
 */
@Entity(
    tableName = "PlayListPlayMedia",
    primaryKeys = ["playListId", "playMediaId"],
    foreignKeys = [
        ForeignKey(entity = PlayListStore::class, parentColumns = ["id"], childColumns = ["playListId"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MediaRecord::class, parentColumns = ["id"], childColumns = ["playMediaId"],
            onDelete = ForeignKey.CASCADE)
    ]
)
/**
 * Since the pair (playListId, playMediaId) is the primary key, a media record can stand in a given
 * list only once.
 */
data class PlayQueue(
    var playListId: Long,
    var playMediaId: Long,
    var playMediaIndexInList: Int
)
