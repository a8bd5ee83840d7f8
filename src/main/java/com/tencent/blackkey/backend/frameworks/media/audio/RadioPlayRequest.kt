/*
 * Parcelable request that pairs a start-play request with a mode and an enabled flag, so it can
 * travel in Parcels.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.os.Parcelable
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest
import kotlinx.android.parcel.Parcelize

@Parcelize
class RadioPlayRequest(
    val mode: Mode,
    val enabled: Boolean,
    val request: StartPlayRequest) : Parcelable {

    enum class Mode {
        Toggle, StartNew
    }

}
