/*
 * Parcelable playback response holding the media that was played, the playlist as a long array,
 * and a playing flag. Equality and hashing are written by hand so the playlist array is compared
 * by its contents.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import dordara.paradox.data.entity.PlayMediaInfo
import java.util.Arrays

@Parcelize
data class MediaPlayResponse(
    val playedMediaInfo: PlayMediaInfo?,
    val playlist: LongArray?,
    val playing: Boolean
) : Parcelable {

    // Equality only looks at the media info and the playlist contents, not at the playing flag
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaPlayResponse

        if (playedMediaInfo != other.playedMediaInfo) return false
        // Arrays.equals compares element by element and treats two null playlists as equal, unlike
        // the reference comparison arrays otherwise get.
        if (!Arrays.equals(playlist, other.playlist)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = playedMediaInfo?.hashCode() ?: 0
        // Hashes the same two fields that equals compares and leaves out playing, so equal
        // responses always share a hash.
        result = 31 * result + (playlist?.let { Arrays.hashCode(it) } ?: 0)
        return result
    }
}
