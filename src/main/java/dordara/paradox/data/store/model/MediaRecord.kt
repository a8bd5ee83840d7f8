package dordara.paradox.data.store.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * One media of a stored play list (table PlayMedia). PlayMediaInfo.fromRecord turns it into the runtime form.
 */
@Entity(
    tableName = "PlayMedia",
    foreignKeys = [ForeignKey(
        entity = PlayListStore::class,
        parentColumns = ["id"],
        childColumns = ["playListId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class MediaRecord(
    var uri: String,
    var playListId: Long,
    var isNextPlay: Boolean = false,
    @Embedded
    var localFileInfo: LocalFileInfo? = null,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
)
