/*
 * Parcelable request that pairs a radio id with the RadioAction to apply to that radio.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.os.Parcelable
import com.tencent.blackkey.backend.frameworks.media.audio.action.RadioAction
import kotlinx.android.parcel.Parcelize

@Parcelize
class ChangeRadioActionRequest(
    val radioId: Long,
    val action: RadioAction
) : Parcelable
