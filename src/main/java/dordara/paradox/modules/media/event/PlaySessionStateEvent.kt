/*
 * Reports that a play session moved from one PlayerState to another and carries the event across a
 * Parcel in the order session id, old state, new state, timestamp.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.modules.media.list.PlayerState

class PlaySessionStateEvent(
    val playSessionId: Long,
    val oldState: PlayerState,
    val newState: PlayerState,
    override val timestamp: Long = System.nanoTime()
) : Parcelable, MediaEvent {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(playSessionId)
        // States travel as enum names and come back through PlayerState.valueOf, which throws on a
        // name it does not know, so renaming a constant breaks reading between builds that differ.
        dest.writeString(oldState.name)
        dest.writeString(newState.name)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaySessionStateEvent> = object : Parcelable.Creator<PlaySessionStateEvent> {
            override fun createFromParcel(parcel: Parcel): PlaySessionStateEvent {
                return PlaySessionStateEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlaySessionStateEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
        playSessionId = parcel.readLong(),
        oldState = PlayerState.valueOf(parcel.readString()!!),
        newState = PlayerState.valueOf(parcel.readString()!!),
        timestamp = parcel.readLong()
    )
}
