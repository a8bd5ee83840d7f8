/*
 * Holds a local file path with an integer quality and carries them across a Parcel: writeToParcel
 * writes the path, then the quality, and the Parcel constructor reads them back in that same order
 * when CREATOR calls it.
 */
package dordara.paradox.data.store.model

import android.os.Parcel
import android.os.Parcelable

import dordara.paradox.utils.KParcelable

/**
 * 描述了一个本地文件.
 */
data class LocalFileInfo(
    val localPath: String,
    val localQuality: Int
) : KParcelable {
    override fun describeContents() = super.describeContents()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(localPath)
        dest.writeInt(localQuality)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalFileInfo> = object : Parcelable.Creator<LocalFileInfo> {
            override fun newArray(size: Int): Array<LocalFileInfo?> {
                return arrayOfNulls(size)
            }
            override fun createFromParcel(parcel: Parcel): LocalFileInfo {
                return LocalFileInfo(parcel)
            }
        }
    }

    /**
     * The !! throws if the parcel yields a null string for the path, so a sender must never write
     * a null path.
     */
    constructor(parcel: Parcel) : this(
        localPath = parcel.readString()!!,
        localQuality = parcel.readInt()
    )
}
