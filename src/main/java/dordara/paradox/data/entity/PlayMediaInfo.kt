/*
 * Describes one playable item: an id, its Uri, optional local file data and an isNextPlay flag,
 * and carries it across Android Parcels. Equality and hash use the id alone, so PlayListInfo's
 * lookups, contains checks and history matching treat items with equal ids as the same entry.
 * Factory methods build items from a Uri, from a stored MediaRecord, or from an existing item with
 * a changed Uri.
 */
package dordara.paradox.data.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.tencent.blackkey.common.utils.BoolConverter

import kotlin.jvm.JvmField

import dordara.paradox.data.store.model.LocalFileInfo
import dordara.paradox.data.store.model.MediaRecord
import dordara.paradox.utils.KParcelable

class PlayMediaInfo private constructor(
    var id: Long,
    val uri: Uri,
    var localFileInfo: LocalFileInfo?,
    var isNextPlay: Boolean = false
) : KParcelable {

    /**
     * Reads in the order writeToParcel writes. The Uri must be present, and the flag comes back
     * true only for the int 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        parcel.readParcelable<LocalFileInfo>(LocalFileInfo::class.java.classLoader),
        parcel.readInt() == 1
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null || javaClass != other.javaClass) {
            return false
        }

        other as PlayMediaInfo

        // uri, localFileInfo and isNextPlay are ignored, so the same id with different uris
        // compares equal.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(localFileInfo, flags)
        dest.writeInt(BoolConverter.select(isNextPlay, 1, 0))
    }

    companion object {
        fun fromUri(uri: Uri, localFile: LocalFileInfo?): PlayMediaInfo {
            // Every item built here has id 0 and so equals every other id-0 item.
            return PlayMediaInfo(0, uri, localFile)
        }

        fun fromRecord(record: MediaRecord): PlayMediaInfo {
            return PlayMediaInfo(
                record.id,
                Uri.parse(record.uri)
                    ?: Uri.EMPTY,
                record.localFileInfo,
                record.isNextPlay
            )
        }

        /**
         * Change uri for [PlayMediaInfo]
         */
        fun withUri(info: PlayMediaInfo, uri: Uri): PlayMediaInfo {
            // Keeps id, localFileInfo and isNextPlay; only the Uri differs.
            return PlayMediaInfo(
                info.id, uri,
                info.localFileInfo
            ).apply { isNextPlay = info.isNextPlay }
        }

        /**
         * Replace or add query parameters to uri
         */
        fun withParams(info: PlayMediaInfo, map: Map<String, String>): PlayMediaInfo {
            val queryNames = info.uri.queryParameterNames
            val newUri = Uri.Builder()
                .scheme(info.uri.scheme)
                .authority(info.uri.authority)
                .path(info.uri.path)

            // The loop visits each name already on the uri once. For example, ?a=1&b=2 with map
            // {b=3} becomes ?a=1&b=3. Because getQueryParameter returns the first value, a
            // parameter repeated in the uri ends up with a single value.
            queryNames
                .forEach {
                    if (map.containsKey(it)) {
                        newUri.appendQueryParameter(it, map[it])
                    } else {
                        newUri.appendQueryParameter(it, info.uri.getQueryParameter(it))
                    }
                }

            newUri
                .fragment(info.uri.fragment)

            return withUri(info, newUri.build())
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayMediaInfo> {
            override fun createFromParcel(parcel: Parcel): PlayMediaInfo {
                return PlayMediaInfo(parcel)
            }

            override fun newArray(size: Int): Array<PlayMediaInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "PlayMediaInfo(id=$id, uri=$uri, file=$localFileInfo)"
    }
}
