/*
 * Room entity and Gson payload for one trial play of a song by one account, keyed by song, account
 * and second. The business type and id fields are split out of the song key at construction.
 * Equality and hashing use only the three key columns.
 */
package com.tencent.blackkey.backend.playback.trial.data

import android.os.Parcelable
import androidx.room.Entity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.utils.SongIdConverter
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * 试听事件。
 *
 * 记录某个账号在某个时间（秒）试听了某首歌。
 */
@Entity(
        primaryKeys = [
            "songKey",
            "uin",
            "timestamp"
        ]
)
/**
 * If omitted, uin is taken from the current logged-in account and timestamp is the current time in
 * whole seconds, e.g. 1700000000123 ms becomes 1700000000. Two plays of one song by one account in
 * the same second therefore share a primary key.
 */
@Parcelize
class SongTrialConsumeEvent(
        @SerializedName("songKey")
        val songKey: Long,
        @SerializedName("uin")
        val uin: String = BaseContext.get().getManager(UserManager::class.java).uin(),
        @Expose
        @SerializedName("ts")
        val timestamp: Long = System.currentTimeMillis() / 1000
) : Parcelable, Serializable {
    /**
     * Derived once from songKey when the object is built; reassigning it does not change songKey.
     */
    @Expose
    @SerializedName("bizType")
    var bizType: Int = SongIdConverter.fromSongKey(songKey).type.value

    @Expose
    @SerializedName("bizId")
    var bizId: Long = SongIdConverter.fromSongKey(songKey).id

    override fun toString(): String {
        return "SongTrialConsumeEvent(songKey=$songKey, uin=$uin, timestamp=$timestamp)"
    }

    /**
     * Compares only songKey, uin and timestamp, matching the primary key, so bizType and bizId
     * never affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongTrialConsumeEvent) return false

        if (songKey != other.songKey) return false
        if (uin != other.uin) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = songKey.hashCode()
        result = 31 * result + uin.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
