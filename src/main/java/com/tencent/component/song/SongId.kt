/*
 * Identifies a song by key, id and type, and can be Serializable or parcelled via @Parcelize. As
 * with Song, equality uses key alone.
 */
package com.tencent.component.song

import android.os.Parcelable
import com.tencent.component.song.definition.SongType
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
class SongId(
        val key: Long,

        val id: Long,

        val type: SongType
) : Serializable, Parcelable {
    /**
     * Copies the three identity values out of a SongInfo.
     */
    constructor(songInfo: SongInfo) :
            this(songInfo.key(), songInfo.id(), songInfo.type()) {
    }

    override fun equals(other: Any?): Boolean {
        return other is SongId && other.key == key
    }

    override fun hashCode(): Int {
        // Matches equals, since equal keys give equal Long hashes.
        return key.hashCode()
    }

    override fun toString(): String {
        return "SongId(key=$key, id=$id, type=$type)"
    }
}
