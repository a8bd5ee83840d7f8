/*
 * Parcelable request to start playing a media list in a session, with repeat, shift and append
 * modes, an optional start index and extra statistics info. The init block validates the session
 * id and start index, so requests rebuilt from a parcel are checked too. The parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.tencent.blackkey.backend.frameworks.statistics.path.AudioSessionExtraInfo
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo
import com.tencent.blackkey.common.utils.BoolConverter
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.modules.media.list.AppendMode
import dordara.paradox.modules.media.list.RepeatMode
import dordara.paradox.utils.KParcelable

data class StartPlayRequest(
        val sessionId: Long,
        val mediaList: List<PlayMediaInfo>,
        @RepeatMode val repeatMode: Int,
        val shiftMode: Int,
        @AppendMode val appendMode: Int,
        val startPlay: Boolean,
        val startPosition: Int,
        val extraInfo: PlayExtraInfo,
        val extraInfoOverride: SparseArray<PlayExtraInfo>?,
        val audioSessionExtraInfo: AudioSessionExtraInfo? = null,
        val playListName: String? = ""
) : KParcelable
{
    init
    {
        // A zero session id fails with IllegalArgumentException.
        require(sessionId != 0L) { "invalid sessionId: $sessionId" }

        // -1 means no particular start item; any other value must index an existing item, so with
        // three items 0 to 2 pass while 3 or -2 fail.
        if (startPosition != -1)
        {
            require(mediaList.getOrNull(startPosition) != null) { "invalid startPosition: $startPosition" }
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readArrayList(PlayMediaInfo::class.java.classLoader) as ArrayList<PlayMediaInfo>,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() == 1,
            parcel.readInt(),
            parcel.readParcelable(PlayExtraInfo::class.java.classLoader)!!,
            parcel.readSparseArray<PlayExtraInfo>(PlayExtraInfo::class.java.classLoader) as? SparseArray<PlayExtraInfo>,
            parcel.readParcelable(AudioSessionExtraInfo::class.java.classLoader),
            parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(sessionId)
        writeList(mediaList)
        writeInt(repeatMode)
        writeInt(shiftMode)
        writeInt(appendMode)
        // Written as 1 or 0 to match the int comparison in the parcel constructor.
        writeInt(BoolConverter.select(startPlay, 1, 0))
        writeInt(startPosition)
        writeParcelable(extraInfo, flags)
        // Cast to SparseArray<Any> to fit writeSparseArray; a null override is written as null and
        // read back as null.
        writeSparseArray(extraInfoOverride as? SparseArray<Any>)
        writeParcelable(audioSessionExtraInfo, flags)
        writeString(playListName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StartPlayRequest> {
            override fun createFromParcel(parcel: Parcel): StartPlayRequest {
                return StartPlayRequest(parcel)
            }

            override fun newArray(size: Int): Array<StartPlayRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
