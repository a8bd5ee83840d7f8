package dordara.paradox.utils

import android.os.Parcelable

/**
 * Kotlin override for [Parcelable].
 */
interface KParcelable : Parcelable {
    /**
     * Kotlin version of [Parcelable.describeContents].
     */
    override fun describeContents() = 0
}
