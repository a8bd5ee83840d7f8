/*
 * Room entity caching one account's trial quota for one song. It also offers a check for whether
 * the trial is in effect and a helper that applies an edit and refreshes the update time.
 */
package com.tencent.blackkey.backend.playback.trial.data

import android.os.Parcelable
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

/**
 * 本地缓存的歌曲试听配额信息（账号 + 歌曲）。
 */
@Entity(primaryKeys = ["songKey", "uin"])
@Parcelize
class SongTrialData(
        @SerializedName("songKey")
        var songKey: Long = 0,
        @SerializedName("uin")
        var uin: String = "",
        @SerializedName("originalTrialQuota")
        var originalTrialQuota: Int = 0,
        @SerializedName("currentTrialQuota")
        var currentTrialQuota: Int = 0,
        @SerializedName("payStatus")
        var payStatus: Int = 0,
        @SerializedName("lastUpdateTimestamp")
        var lastUpdateTimestamp: Long = System.currentTimeMillis()
) : Parcelable, Serializable {
    override fun toString(): String {
        return "SongTrialData(songKey=$songKey, uin=$uin, originalTrialQuota=$originalTrialQuota, currentTrialQuota=$currentTrialQuota, payStatus=$payStatus, lastUpdateTimestamp=$lastUpdateTimestamp)"
    }

    /**
     * The uin must be non-empty, and either payStatus is positive or some quota is below the
     * original. With payStatus 0 and originalTrialQuota 3, currentTrialQuota 1 gives true but 3
     * gives false. An original quota of 0 always gives false unless payStatus is positive.
     */
    fun isTrialActive() = uin != "" && (payStatus > 0 || (originalTrialQuota > 0 && currentTrialQuota < originalTrialQuota))

    /**
     * Runs the edit with this object as receiver, then stamps lastUpdateTimestamp in milliseconds;
     * consume events use seconds instead.
     */
    fun modify(function: SongTrialData.() -> Unit) {
        this.function()
        lastUpdateTimestamp = System.currentTimeMillis()
    }

    /**
     * Includes lastUpdateTimestamp, so a copy taken before modify() compares unequal afterwards
     * even if the quotas match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongTrialData) return false

        if (songKey != other.songKey) return false
        if (uin != other.uin) return false
        if (originalTrialQuota != other.originalTrialQuota) return false
        if (currentTrialQuota != other.currentTrialQuota) return false
        if (payStatus != other.payStatus) return false
        if (lastUpdateTimestamp != other.lastUpdateTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = songKey.hashCode()
        result = 31 * result + uin.hashCode()
        result = 31 * result + originalTrialQuota.hashCode()
        result = 31 * result + currentTrialQuota.hashCode()
        result = 31 * result + payStatus.hashCode()
        result = 31 * result + lastUpdateTimestamp.hashCode()
        return result
    }
}
