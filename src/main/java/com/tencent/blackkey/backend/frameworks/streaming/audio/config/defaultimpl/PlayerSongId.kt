/*
 * A song identifier that can be parcelled and serialized; equality and hashing use only key.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import android.os.Parcelable
import com.tencent.component.song.definition.SongType
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
class PlayerSongId(val key: Long, val id: Long, val type: SongType, val mediaId: String) : Serializable, Parcelable {
    /**
     * Two ids with the same key are equal even when id, type or mediaId differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is PlayerSongId && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "PlayerSongId(key=$key, id=$id, type=$type, mediaId=$mediaId)"
    }
}
