/*
 * Reports whether a play session is playing and carries that flag across a Parcel, with the
 * session id written first and the timestamp last.
 */
package dordara.paradox.modules.media.event

import android.os.Parcel
import android.os.Parcelable

import com.tencent.blackkey.common.utils.BoolConverter

class PlayingStateEvent(
    val playSessionId: Long,
    val playing: Boolean,
    override val timestamp: Long = System.nanoTime()
) : Parcelable, MediaEvent {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayingStateEvent> = object : Parcelable.Creator<PlayingStateEvent> {
            override fun createFromParcel(parcel: Parcel): PlayingStateEvent {
                return PlayingStateEvent(parcel)
            }

            override fun newArray(size: Int): Array<PlayingStateEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(playSessionId)
        // The reader treats only a byte of 1 as playing, so the value written here for playing has
        // to be 1.
        parcel.writeByte(BoolConverter.convert(playing, 1.toByte(), 0.toByte()))
        parcel.writeLong(timestamp)
    }

    /**
     * Reads the fields in write order; the timestamp comes from the sender rather than from a new
     * nanoTime call.
     */
    constructor(parcel: Parcel) : this(
        playSessionId = parcel.readLong(),
        playing = parcel.readByte() == 1.toByte(),
        timestamp = parcel.readLong()
    )
}
