/*
 * Carries a playback error for one play session across a Parcel, along with the media being
 * played, which may be null, and whether playback can recover from the error. writeToParcel and
 * the Parcel constructor must keep one field order: session id, media info, error, recoverable
 * flag, timestamp. CREATOR rebuilds each event through that constructor.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.data.entity.PlayMediaInfo
import dordara.wave.PlaybackException

class PlayErrorEvent(
    val playSessionId: Long,
    val playMediaInfo: PlayMediaInfo?,
    val error: PlaybackException,
    val recoverable: Boolean,
    override val timestamp: Long = System.nanoTime()
) : Parcelable, MediaEvent {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayErrorEvent> = object : Parcelable.Creator<PlayErrorEvent> {
            override fun createFromParcel(parcel: Parcel): PlayErrorEvent {
                return PlayErrorEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayErrorEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(playSessionId)
        parcel.writeParcelable(playMediaInfo, flags)
        // The error goes through Java serialization, so the PlaybackException and everything it
        // holds must be Serializable or the write throws.
        parcel.writeSerializable(error)
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats only a
        // byte of 1 as true.
        parcel.writeByte((if (recoverable) 1 else 0).toByte())
        parcel.writeLong(timestamp)
    }

    constructor(parcel: Parcel) : this(
        playSessionId = parcel.readLong(),
        playMediaInfo = parcel.readParcelable(PlayMediaInfo::class.java.classLoader),
        error = parcel.readSerializable() as PlaybackException,
        recoverable = parcel.readByte() == 1.toByte(),
        timestamp = parcel.readLong()
    )
}
