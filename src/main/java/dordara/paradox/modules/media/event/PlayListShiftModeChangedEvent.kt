/*
 * Reports that the shift mode of a play session changed from oldValue to newValue, sends a partial
 * list of media with it, and carries the event across a Parcel. writeToParcel and the Parcel
 * constructor share one order: session id, old value, new value, partial list, timestamp.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.data.entity.PlayMediaInfo

class PlayListShiftModeChangedEvent(
    val playSessionId: Long,
    val oldValue: Int,
    val newValue: Int,
    val partial: List<PlayMediaInfo>,
    override val timestamp: Long = System.nanoTime()
) : Parcelable, MediaEvent {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(playSessionId)
        parcel.writeInt(oldValue)
        parcel.writeInt(newValue)
        // The list is read back with createTypedArrayList, so the receiver gets a new ArrayList
        // whose items are rebuilt through PlayMediaInfo.CREATOR.
        parcel.writeTypedList(partial)
        parcel.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayListShiftModeChangedEvent> = object : Parcelable.Creator<PlayListShiftModeChangedEvent> {
            override fun createFromParcel(parcel: Parcel): PlayListShiftModeChangedEvent {
                return PlayListShiftModeChangedEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayListShiftModeChangedEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
        playSessionId = parcel.readLong(),
        oldValue = parcel.readInt(),
        newValue = parcel.readInt(),
        partial = parcel.createTypedArrayList(PlayMediaInfo.CREATOR)!!,
        timestamp = parcel.readLong()
    )
}
