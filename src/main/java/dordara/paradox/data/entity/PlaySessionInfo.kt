/*
 * Holds one playback session: its id, statistics, repeat and shift modes, a name and the
 * PlayListInfo it drives. Session and list are linked both ways, because the list reads repeatMode
 * and shiftMode from its session on every navigation call; the initializer and the setter both
 * assign that back-reference. Changing shiftMode clears the list's cached candidates and
 * back/forward history. Only id, statistics, the two modes and name are parceled, so a restored
 * session starts with a new empty list.
 */
package dordara.paradox.data.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.VisibleForTesting

import kotlin.jvm.JvmField

import dordara.paradox.modules.media.list.RepeatMode
import dordara.paradox.utils.KParcelable

class PlaySessionInfo(
    var id: Long,
    val statistics: Statistics = Statistics()
) : KParcelable {

    /**
     * The apply block links the new empty list to this session before any navigation can read it.
     */
    var playListInfo: PlayListInfo =
        PlayListInfo.createEmpty().apply { session = this@PlaySessionInfo }
        @VisibleForTesting set(value) {
            field = value
            value.session = this
        }

    @get:RepeatMode
    var repeatMode: Int = 3
    var shiftMode: Int = 2
        set(value) {
            // An unchanged value returns early, so history survives a redundant assignment. A real
            // change calls PlayListInfo.clear, which keeps playedIds.
            if (field == value) {
                return
            }
            field = value
            playListInfo.clear()
        }

    var name: String? = ""

    /**
     * Reads in the same order as writeToParcel. Assigning shiftMode here runs its setter, which
     * clears the still-empty list when the value differs from 2.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable(Statistics::class.java.classLoader)!!
    ) {
        repeatMode = parcel.readInt()
        shiftMode = parcel.readInt()
        name = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(statistics, flags)
        dest.writeInt(repeatMode)
        dest.writeInt(shiftMode)
        dest.writeString(name)
    }

    override fun toString(): String {
        return "PlaySessionInfo(id=$id, playListInfo=$playListInfo, repeatMode=$repeatMode, shiftMode=$shiftMode)"
    }

    data class Statistics(
        var globalMediaPath: String = "",
        var globalTopId: Long = 0,
        var globalTopType: Int = 0
    ) : KParcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Copies the three fields in place, so anything holding this Statistics sees the new
         * values.
         */
        fun copyFrom(statistics: Statistics) {
            this.globalMediaPath = statistics.globalMediaPath
            this.globalTopId = statistics.globalTopId
            this.globalTopType = statistics.globalTopType
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(globalMediaPath)
            dest.writeLong(globalTopId)
            dest.writeInt(globalTopType)
        }

        /**
         * orEmpty turns a null string into an empty one, keeping globalMediaPath non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString().orEmpty(),
            parcel.readLong(),
            parcel.readInt()
        )

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Statistics> {
                override fun createFromParcel(parcel: Parcel): Statistics {
                    return Statistics(parcel)
                }

                override fun newArray(size: Int): Array<Statistics?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaySessionInfo> {
            override fun createFromParcel(parcel: Parcel): PlaySessionInfo {
                return PlaySessionInfo(parcel)
            }

            override fun newArray(size: Int): Array<PlaySessionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
