/*
 * Reports a change to the list content of a play session, tagged with one of the EventType codes,
 * and carries it across a Parcel. The public constructor stamps the time with System.nanoTime. The
 * private full constructor is reached only through that constructor and the Parcel constructor, so
 * a received event keeps the sender's timestamp. writeToParcel and the Parcel constructor share
 * one field order: session id, type, start index, data, partial, timestamp.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

import dordara.paradox.data.entity.PlayMediaInfo

class PlayListContentChangedEvent private constructor(
    val playSessionId: Long,
    @EventType
    val type: Int,
    val startIndex: Int,
    val data: List<PlayMediaInfo>,
    val partial: List<PlayMediaInfo>,
    override val timestamp: Long
) : Parcelable, MediaEvent {
    /**
     * Int codes for the kind of change: 0 replace, 1 add, 2 remove, 3 update. They travel in the
     * parcel as plain ints.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class EventType {
        companion object {
            const val REPLACE = 0

            const val ADD = 1

            const val REMOVE = 2

            const val UPDATE = 3
        }
    }

    constructor(playSessionId: Long, @EventType type: Int, startIndex: Int, data: List<PlayMediaInfo>, partial: List<PlayMediaInfo>)
        : this(playSessionId, type, startIndex, data, partial, System.nanoTime())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(playSessionId)
        dest.writeInt(type)
        dest.writeInt(startIndex)
        // Both lists are written with writeTypedList and read back with createTypedArrayList, so
        // the receiver gets new ArrayLists whose items are rebuilt by PlayMediaInfo.CREATOR.
        dest.writeTypedList(data)
        dest.writeTypedList(partial)
        dest.writeLong(timestamp)
    }

    /**
     * Shows only the size of data, not its items, and leaves out partial.
     */
    override fun toString(): String {
        return "PlayListContentChangedEvent{" +
            "playSessionId=" + playSessionId +
            ", type=" + type +
            ", startIndex=" + startIndex +
            ", data=" + data.size +
            ", timestamp=" + timestamp +
            '}'.toString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayListContentChangedEvent> = object : Parcelable.Creator<PlayListContentChangedEvent> {
            override fun createFromParcel(parcel: Parcel): PlayListContentChangedEvent {
                return PlayListContentChangedEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayListContentChangedEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
            playSessionId = parcel.readLong(),
            type = parcel.readInt(),
            startIndex = parcel.readInt(),
            data = parcel.createTypedArrayList(PlayMediaInfo.CREATOR)!!,
            partial = parcel.createTypedArrayList(PlayMediaInfo.CREATOR)!!,
            timestamp = parcel.readLong()
    )
}
