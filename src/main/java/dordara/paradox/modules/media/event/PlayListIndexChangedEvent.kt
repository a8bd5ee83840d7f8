/*
 * Reports that a play session moved from one list index to another and carries the event across a
 * Parcel. With it go the list total, the current media, whether the user caused the move, a
 * partial list and whether playback is requested. The public constructor stamps the time with
 * System.nanoTime, and the Parcel constructor restores the sender's timestamp. equals and hashCode
 * look only at the two indices, so events from different sessions or times compare equal when
 * their index pair matches.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.data.entity.PlayMediaInfo

class PlayListIndexChangedEvent private constructor(
    val playSessionId: Long,
    val oldIndex: Int,
    val newIndex: Int,
    val total: Int,
    val playMediaInfo: PlayMediaInfo,
    val byUser: Boolean,
    val partial: List<PlayMediaInfo>,
    override val timestamp: Long,
    val requestPlay: Boolean
) : Parcelable, MediaEvent {
    constructor(playSessionId: Long, oldIndex: Int, newIndex: Int, total: Int, playMediaInfo: PlayMediaInfo, byUser: Boolean, partial: List<PlayMediaInfo>, requestPlay: Boolean)
        : this(playSessionId, oldIndex, newIndex, total, playMediaInfo, byUser, partial, System.nanoTime(), requestPlay)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * newIndex is written before oldIndex, unlike the constructor's order; the Parcel constructor
     * reads them with named arguments in this same order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(playSessionId)
        dest.writeInt(newIndex)
        dest.writeInt(oldIndex)
        dest.writeInt(total)
        dest.writeParcelable(playMediaInfo, flags)
        // byUser takes a full int while requestPlay below takes one byte; each reader expects
        // exactly its own width.
        dest.writeInt(if (byUser) 1 else 0)
        dest.writeTypedList(partial)
        dest.writeLong(timestamp)
        dest.writeByte((if (requestPlay) 1 else 0).toByte())
    }

    override fun toString(): String {
        return "PlayListIndexChangedEvent{" +
            "playSessionId=" + playSessionId +
            ", newIndex=" + newIndex +
            ", oldIndex=" + oldIndex +
            ", playMediaInfo=" + playMediaInfo +
            ", timestamp=" + timestamp +
            '}'.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != PlayListIndexChangedEvent::class.java) return false
        other as PlayListIndexChangedEvent
        return newIndex == other.newIndex && oldIndex == other.oldIndex
    }

    override fun hashCode(): Int {
        // Uses only the two indices, to agree with equals; for example, newIndex 3 and oldIndex 2
        // give 3*31+2 = 95.
        return newIndex * 31 + oldIndex
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayListIndexChangedEvent> = object : Parcelable.Creator<PlayListIndexChangedEvent> {
            override fun createFromParcel(parcel: Parcel): PlayListIndexChangedEvent {
                return PlayListIndexChangedEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayListIndexChangedEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * readParcelable uses this class's loader, and the !! on the media info throws if it arrives
     * as null.
     */
    private constructor(parcel: Parcel) : this(
        playSessionId = parcel.readLong(),
        newIndex = parcel.readInt(),
        oldIndex = parcel.readInt(),
        total = parcel.readInt(),
        playMediaInfo = parcel.readParcelable<PlayMediaInfo>(PlayListIndexChangedEvent::class.java.classLoader)!!,
        byUser = parcel.readInt() == 1,
        partial = parcel.createTypedArrayList(PlayMediaInfo.CREATOR)!!,
        timestamp = parcel.readLong(),
        requestPlay = parcel.readByte() == 1.toByte()
    )
}
