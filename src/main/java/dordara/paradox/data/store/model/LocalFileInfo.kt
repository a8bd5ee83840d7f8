package dordara.paradox.data.store.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * The file of a song on this device: its path and the quality (SongQuality value) of that file.
 * Stored inside the song's row.
 */
@Parcelize
data class LocalFileInfo(
    @ColumnInfo(name = "localPath")
    var localPath: String? = null,
    @ColumnInfo(name = "localQuality")
    var localQuality: Int? = null
) : Parcelable, Serializable
