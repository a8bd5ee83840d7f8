/*
 * Reports that the repeat mode of a play session went from oldValue to newValue, both Ints
 * annotated with RepeatMode, and carries the event across a Parcel. writeToParcel writes the
 * session id, old value, new value and timestamp, and the Parcel constructor reads them in that
 * order when CREATOR calls it.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.modules.media.list.RepeatMode

/**
 * The timestamp defaults to System.nanoTime, a clock with an arbitrary origin, so it can order
 * events within one process but is not wall-clock time.
 */
class PlayListRepeatModeChangedEvent(
    val playSessionId: Long,
    @RepeatMode
    val oldValue: Int,
    @RepeatMode
    val newValue: Int,
    override val timestamp: Long = System.nanoTime()
) : Parcelable, MediaEvent {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(playSessionId)
        parcel.writeInt(oldValue)
        parcel.writeInt(newValue)
        parcel.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayListRepeatModeChangedEvent> = object : Parcelable.Creator<PlayListRepeatModeChangedEvent> {
            override fun createFromParcel(parcel: Parcel): PlayListRepeatModeChangedEvent {
                return PlayListRepeatModeChangedEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayListRepeatModeChangedEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
            playSessionId = parcel.readLong(),
            oldValue = parcel.readInt(),
            newValue = parcel.readInt(),
            timestamp = parcel.readLong()
    )
}
